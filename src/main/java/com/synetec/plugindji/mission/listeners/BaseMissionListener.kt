/*
 * Base for waypoint-mission listeners that turns DJI waypoint progress into the start and end of a
 * mission's capture phase and simulates photo events. On construction it derives per-waypoint
 * capture flags, photo interval and capture speed from the Mission. onProgress calls startMission
 * once the aircraft moves toward the first capture waypoint, and finaliseMission when an action
 * begins at the last one. startTakingPicturesSimulation waits for the first ImageTakenEvent, then
 * reports a shifted copy to PluginDji on every tick until onFinish or onDestroy disposes it.
 */
package com.synetec.plugindji.mission.listeners

import com.synetec.datastructs.mission.Mission
import com.synetec.plugindji.PluginDji
import com.synetec.plugindji.dji.controllers.MissionController
import com.synetec.plugindji.events.PluginEventManager
import com.synetec.plugindji.events.objects.ImageTakenEvent
import com.synetec.plugindji.helpers.MissionUtils
import dji.common.error.DJIError
import dji.common.mission.waypoint.WaypointExecutionProgress
import dji.common.mission.waypoint.WaypointMissionExecuteState
import dji.sdk.mission.MissionControl
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory

abstract class BaseMissionListener(mission: Mission,
                                   protected val pluginStateSender: PluginDji,
                                   protected val pluginEventManager: PluginEventManager) : MissionStateListener {

    /**
     * Subscription of the running picture simulation; it is kept after disposal so its isDisposed
     * state can be checked.
     */
    private var mediaFileDisposable: Disposable? = null

    /**
     * Capture flag of each mission waypoint.
     */
    protected val beginCaptureList: List<Boolean> = MissionUtils.getWaypointCaptureFlags(mission)
    protected val timeIntervalInMillis = MissionUtils.getPhotoIntervalMillis(mission)
    /**
     * Wraps the SDK's MissionControl singleton; here it is used only to set the flight speed.
     */
    protected val missionController = MissionController(MissionControl.getInstance())

    @Volatile
    protected var currentSpeed = 0f
    protected val missionSpeed = MissionUtils.getCaptureSpeed(mission)

    /**
     * Highest waypoint index for which startMission was called; -1 means none yet, so any valid
     * index counts as new.
     */
    @Volatile
    private var latestWaypointIndex = -1

    companion object {
        private val LOGGER = LoggerFactory.getLogger(BaseMissionListener::class.java)
    }

    protected abstract fun finaliseMission()

    protected abstract fun startMission(waypointIndex: Int)

    /**
     * Period of the simulated capture ticker, read once each time a simulation starts.
     */
    protected abstract fun getAppliedTimeIntervalInMillis(): Int

    /**
     * Skips the SDK call when the requested speed equals currentSpeed. currentSpeed changes only
     * after the controller completes, so two calls made before that both reach the controller, and
     * an error leaves it unchanged.
     */
    protected fun setMissionSpeed(newMissionSpeed: Float): Completable {
        return if (currentSpeed == newMissionSpeed) {
            Completable.complete()
        }
        else {
            missionController.setFlightSpeed(newMissionSpeed)
                    .doOnComplete {
                        LOGGER.debug("Setup mission speed: {}.", newMissionSpeed)
                    }
                    .doOnComplete {
                        currentSpeed = newMissionSpeed
                    }
        }
    }

    /**
     * The ticker starts only after the first ImageTakenEvent arrives; take(1) ignores later ones,
     * and sendAllStates runs once at that point.
     */
    protected fun startTakingPicturesSimulation() {
        LOGGER.debug("Start taking picture.")
        // A simulation already running goes on, so at most one ticker emits events and repeated
        // progress updates don't restart it.
        if (mediaFileDisposable?.isDisposed == false) return
        // Trace with index 5: scan emits its seed 0 on subscription, the tick at delay zero turns
        // it into 1 straight after, and each later tick adds one, so the events carry indices 5,
        // 6, 7 and onward, with names shifted by the same offset.
        mediaFileDisposable = pluginEventManager
                .getEventFlowable(ImageTakenEvent::class.java)
                .take(1)
                .flatMap { imageTakenEvent ->
                    pluginStateSender.sendAllStates()

                    // Emits one event per interval, shifting name and index by the tick count.
                    Flowable
                            .interval(0.toLong(), getAppliedTimeIntervalInMillis().toLong(), TimeUnit.MILLISECONDS)
                            .scan(0) { first, _ -> first + 1 }
                            .map { value -> ImageTakenEvent(MissionUtils.shiftPhotoName(imageTakenEvent.fileName, value), imageTakenEvent.index + value) }
                }
                .subscribe(this::sendPictureTakenMessage, this::logPictureTakenError)
    }

    /**
     * Stops only the simulation; unlike onFinish, it does not call finaliseMission.
     */
    override fun onDestroy() {
        finalisePictureTakingSimulation()
    }

    /**
     * Whether the index is the first waypoint flagged for capture.
     */
    private fun isFirstMissionWaypoint(waypointIndex: Int): Boolean {
        // Collects the indices flagged true and compares the first with waypointIndex; if no
        // waypoint is flagged, firstOrNull gives null and the result is false.
        val captureWaypoints = beginCaptureList
                .withIndex()
                .filter { captureFlag -> captureFlag.value }
                .map { captureFlag -> captureFlag.index }
        val firstCaptureWaypoint = captureWaypoints.firstOrNull()

        return firstCaptureWaypoint == waypointIndex
    }

    private fun isInMission(waypointIndex: Int): Boolean {
        return MissionUtils.hasCaptureFrom(beginCaptureList, waypointIndex)
    }

    /**
     * Strictly greater, so a repeated progress update for the same target index returns false.
     */
    private fun isNewWaypoint(waypointIndex: Int): Boolean {
        return latestWaypointIndex < waypointIndex
    }

    /**
     * Accepts 1 up to size - 1, so index 0 and indices past the flag list are rejected.
     */
    private fun isValidWaypoint(waypointIndex: Int): Boolean {
        return waypointIndex > 0 && waypointIndex < beginCaptureList.size
    }

    override fun onStart() {}

    /**
     * Both checks run on every progress update, and both can fire in the same call.
     */
    override fun onProgress(status: WaypointExecutionProgress) {
        if (MissionUtils.isMoving(status.executeState) && isFirstMissionWaypoint(status.targetWaypointIndex)) {
            LOGGER.debug("Start taking picture.")

            // With the first-waypoint check, startMission runs at most once per listener, and only
            // when the first flagged waypoint has an index of at least 1.
            if (isValidWaypoint(status.targetWaypointIndex) && isNewWaypoint(status.targetWaypointIndex)) {
                latestWaypointIndex = status.targetWaypointIndex
                startMission(latestWaypointIndex)
            }

        }

        // Fires on every BEGIN_ACTION or DOING_ACTION update at the last capture waypoint, so
        // finaliseMission can be called more than once.
        if (isBeginActionState(status.executeState) && isLastMissionWaypoint(status.targetWaypointIndex)) {
            LOGGER.debug("Detected gimbal is moving up...")
            finaliseMission()
        }
    }

    /**
     * Disposes without clearing the field, so a later startTakingPicturesSimulation sees a
     * disposed subscription and starts a new one.
     */
    protected fun finalisePictureTakingSimulation() {
        if (mediaFileDisposable != null) {
            LOGGER.debug("Stop taking picture simulation.")
            mediaFileDisposable!!.dispose()
        }
    }

    /**
     * Forwards each simulated event to PluginDji with its shifted name and index.
     */
    private fun sendPictureTakenMessage(imageTakenEvent: ImageTakenEvent) {
        LOGGER.debug("Simulate taking picture {} ( id: {} )", imageTakenEvent.fileName, imageTakenEvent.index)
        pluginStateSender.onPictureTaken(imageTakenEvent.fileName, imageTakenEvent.index)
    }

    /**
     * An error ends the subscription, so no further simulated pictures follow.
     */
    private fun logPictureTakenError(error: Throwable) {
        LOGGER.error("Taking picture simulation error.", error)
    }

    /**
     * True for an index above 0 where hasCaptureFrom holds but does not hold for the next index;
     * index 0 never counts as last.
     */
    fun isLastMissionWaypoint(waypointIndex: Int): Boolean {
        return waypointIndex > 0 && isInMission(waypointIndex) && !isInMission(waypointIndex + 1)
    }

    /**
     * Treats both the start and the running phase of a waypoint action as action state.
     */
    fun isBeginActionState(executeState: WaypointMissionExecuteState): Boolean {
        return executeState == WaypointMissionExecuteState.BEGIN_ACTION ||
                executeState == WaypointMissionExecuteState.DOING_ACTION
    }

    /**
     * Stops the simulation before finaliseMission, whether or not djiError is set.
     */
    override fun onFinish(djiError: DJIError?) {
        finalisePictureTakingSimulation()
        finaliseMission()
    }


}
