/*
 * Produces the camera entry of the pre-takeoff checklist. It registers itself with a
 * TakeoffItemRegister and receives camera system and storage state callbacks. Once both states
 * have been seen, it asks a CameraController to configure the camera within a ten-second timeout.
 * The outcome is stored in a shared state field, publish() is then called, and getTakeoffItem
 * turns that field into localized messages.
 */
package com.synetec.plugindji.takeoffitem

import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.plugindji.R
import com.synetec.plugindji.connection.ConnectionManager
import com.synetec.plugindji.dji.controllers.CameraController
import com.synetec.plugindji.helpers.CameraModelHelper
import com.synetec.plugindji.helpers.DroneModels
import app.env.AppContextHolder
import dji.common.camera.StorageState
import dji.common.camera.SystemState
import java.util.concurrent.TimeUnit
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TakeoffItemGeneratorCamera(private val takeoffItemRegister: TakeoffItemRegister, private val connectionManager: ConnectionManager) : TakeoffItemBaseGenerator() {
    private val logger: Logger = LoggerFactory.getLogger(TakeoffItemGeneratorCamera::class.java)

    /**
     * Built once, from the product connected at construction time. It is null when there is no
     * product or camera, and every later configuration attempt then reports a failure.
     */
    private val cameraController: CameraController? = connectionManager.connectedProduct?.camera?.let { CameraController(it) }

    private var lastCameraState: SystemState? = null
    private var lastStorageState: StorageState? = null

    /**
     * Starts as unknown and becomes in progress on each configuration attempt. It then ends as
     * succeeded or warning; failed is never assigned in this class.
     */
    private var state: TakeOffItemState = TakeOffItemState.STATE_UNKNOWN

    override fun initialize() {
        takeoffItemRegister.registerTakeOffItemGenerator(this)
    }

    override fun destroy() {
        takeoffItemRegister.unregisterTakeoffItemGenerators(this)
    }

    override fun getTakeoffItem(): TakeOffItem {
        val resources = AppContextHolder.getAppContext().resources
        return when (state) {
            TakeOffItemState.STATE_SUCCEEDED -> {
                val message = resources.getString(R.string.camera_setup_succeeded)
                TakeOffItem(ITEM_NAME, state, message)
            }
            // Warning and failed share one message and help text, so the checklist cannot tell
            // them apart.
            TakeOffItemState.STATE_WARNING, TakeOffItemState.STATE_FAILED -> {
                val message = resources.getString(R.string.camera_setup_failed)
                val helpMessage = resources.getString(R.string.camera_setup_failed_help)
                TakeOffItem(ITEM_NAME, state, message, helpMessage)
            }
            TakeOffItemState.STATE_UNKNOWN -> {
                val message = resources.getString(R.string.camera_setup_unknown)
                val helpMessage = resources.getString(R.string.camera_setup_unknown_help)
                TakeOffItem(ITEM_NAME, state, message, helpMessage)
            }
            else -> {
                val message = resources.getString(R.string.camera_setup_unknown)
                val helpMessage = resources.getString(R.string.camera_setup_unknown_help)
                TakeOffItem(ITEM_NAME, state, message, helpMessage)
            }
        }
    }

    override fun onCameraSystemStateUpdated(cameraSystemState: SystemState) {
        // Filters repeated updates, so an unchanged idle state after a healthy one does not
        // trigger another configuration.
        if (isNewCameraState(cameraSystemState)) {
            logger.debug("Camera status [ mode: {}, isShootingPicture: {}, isRecording: {}, hasError: {} ].",
                    cameraSystemState.mode,
                    cameraSystemState.isShootingIntervalPhoto,
                    cameraSystemState.isRecording,
                    cameraSystemState.hasError())
            lastCameraState = cameraSystemState
            initializeCameraConfiguration()
        }
    }

    override fun onStorageStateUpdated(storageState: StorageState?) {
        // A null storage state is stored too, which makes the next configuration attempt stop at
        // the guard and wait.
        lastStorageState = storageState
        initializeCameraConfiguration()
    }

    private fun initializeCameraConfiguration() {
        // Set before the guard, so while either state is missing the item reports in progress
        // rather than keeping its old result.
        state = TakeOffItemState.STATE_IN_PROGRESS
        if (lastCameraState == null || lastStorageState == null) {
            return
        }
        val isSupportedChangeStorageLocation = DroneModels.isMavicAirOrMavic2Pro(connectionManager.connectedProduct)
        // The storage location is only passed on to products that can change it
        val didInvoke = cameraController?.configure(lastCameraState!!,
                if (isSupportedChangeStorageLocation) lastStorageState!!.storageLocation else null)
                ?.timeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                ?.subscribe({ publishCameraSuccess() }) { throwable: Throwable ->
                    publishCameraFailure(throwable)
                }
        // The safe-call chain yields null only when cameraController is null, so a synthetic
        // exception is reported as a failure.
        if (didInvoke == null) {
            publishCameraFailure(NullPointerException("Camera is null"))
        }
    }

    private fun isNewCameraState(state: SystemState): Boolean {
        // True if no state was seen yet, if the previous state had an error, or if the new state
        // shows photo capture or video recording. For example, a previous error-free state
        // followed by an idle camera returns false, and the update is ignored.
        return lastCameraState == null || lastCameraState!!.hasError() || CameraModelHelper.isPhotoCaptureInProgress(state) || CameraModelHelper.isVideoRecording(state)
    }

    private fun publishCameraFailure(throwable: Throwable) {
        logger.error("Initialize camera configuration error.", throwable)
        // Any configuration error, including the timeout, is shown as a warning rather than a
        // failure.
        state = TakeOffItemState.STATE_WARNING
        publish()
    }

    private fun publishCameraSuccess() {
        state = TakeOffItemState.STATE_SUCCEEDED
        publish()
    }

    companion object {
        private const val ITEM_NAME = "DJI-Camera"
        /**
         * When this elapses, the timeout error reaches publishCameraFailure through the same
         * subscribe error path.
         */
        private const val TIMEOUT_SEC = 10L
    }
}
