/*
 * Drives the camera's interval shooting during a waypoint mission. startMission pauses the
 * mission, applies missionSpeed, starts interval shooting and then resumes. finaliseMission stops
 * the shooting and puts back the builder's flight speed. The picture-taking simulation starts only
 * once interval shooting has started, and onDestroy ends the simulation without touching the
 * camera.
 */
package com.synetec.plugindji.mission.listeners

import com.synetec.datastructs.mission.Mission
import com.synetec.plugindji.PluginDji
import com.synetec.plugindji.connection.ConnectionManager
import com.synetec.plugindji.dji.controllers.CameraController
import com.synetec.plugindji.events.PluginEventManager
import com.synetec.plugindji.events.objects.CameraErrorEvent
import com.synetec.plugindji.mission.WaypointMissionBuilder
import com.synetec.plugindji.rxdji.common.RxLogger
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.slf4j.LoggerFactory

class TimeLapseListener(mission: Mission, pluginStateSender: PluginDji,
                        pluginEventManager: PluginEventManager,
                        connectionManager: ConnectionManager) :
    BaseMissionListener(mission, pluginStateSender, pluginEventManager) {

    companion object {
        private val logger = LoggerFactory.getLogger(TimeLapseListener::class.java)
        // Photo count passed to the camera's interval shooting
        private const val intervalPhotoCount = 0xff
    }

    private val cameraController: CameraController

    init {
        // Throws if no product is connected, so the listener must be built after a connection
        // exists.
        val connectedProduct = connectionManager.connectedProduct!!
        val fcCamera = connectedProduct.camera
        cameraController = CameraController(fcCamera)
    }

    private fun startIntervalPhotoShoot(): Completable {
        val state = pluginStateSender.getCameraSystemState()
        // The interval is passed in seconds. Because the applied interval is a whole number of
        // seconds, dividing by 1000 loses nothing.
        return cameraController.startIntervalShooting(state, intervalPhotoCount,
            getAppliedTimeIntervalInMillis() / 1000).doOnComplete(Action { startTakingPicturesSimulation() })
    }

    override fun startMission(waypointIndex: Int) {
        missionController.pauseMission()
            .andThen(setMissionSpeed(missionSpeed))
            .andThen(startIntervalPhotoShoot())
            .doOnError(Consumer<Throwable> { logger.error("Start taking picture error.", it) })
            .onErrorComplete()
            .andThen(missionController.resumeMission())
            .subscribe(RxLogger(logger, "started taking picture"))
    }

    override fun getAppliedTimeIntervalInMillis(): Int {
        // Rounds up to whole seconds, so 2500 ms gives ceil(2.5) = 3, which is 3000 ms, while 3000
        // ms stays 3000.
        return Math.ceil(timeIntervalInMillis / 1000.0).toInt() * 1000
    }

    override fun onDestroy() {
        finalisePictureTakingSimulation()
    }

    private fun logCameraTriggeringError(error: Throwable) {
        pluginEventManager.emit(
            CameraErrorEvent(
                CameraErrorEvent.CameraErrorType.STOP_INTERVAL_TRIGGERING, error
            )
        )
    }

    override fun finaliseMission() {
        cameraController.stopIntervalShooting()
            .doOnError(Consumer<Throwable> { logCameraTriggeringError(it) })
            .onErrorComplete()
            .andThen(setMissionSpeed(WaypointMissionBuilder.flightSpeed))
            .subscribe(RxLogger(logger, "finalise mission"))
    }

}
