/*
 * Switches a simulated picture-taking state on each waypoint progress update: it runs while the
 * aircraft is moving towards a waypoint flagged in beginCaptureList, and it is finalised
 * otherwise. startMission pauses the mission, applies missionSpeed and resumes. finaliseMission
 * puts back the builder's flight speed, and the time interval is used as configured.
 */
package com.synetec.plugindji.mission.listeners

import com.synetec.datastructs.mission.Mission
import com.synetec.plugindji.PluginDji
import com.synetec.plugindji.events.PluginEventManager
import com.synetec.plugindji.events.objects.MissionErrorEvent
import com.synetec.plugindji.helpers.MissionUtils
import com.synetec.plugindji.mission.WaypointMissionBuilder
import com.synetec.plugindji.rxdji.common.RxLogger
import dji.common.mission.waypoint.WaypointExecutionProgress
import io.reactivex.functions.Consumer
import org.slf4j.LoggerFactory

class DistanceListener(mission: Mission, pluginStateSender: PluginDji,
                       pluginEventManager: PluginEventManager) :
    BaseMissionListener(mission, pluginStateSender, pluginEventManager) {

    companion object {
        private val logger = LoggerFactory.getLogger(DistanceListener::class.java)
    }

    // True if pictures should be taken on the way to the waypoint with this index
    private fun isStartTakingPicture(waypointIndex: Int): Boolean {
        // Keeps the indices of the true flags, so [false, true, true] gives [1, 2]; an index
        // outside the list gives false rather than an error.
        return beginCaptureList.withIndex().filter { it.value }.map { it.index }
            .contains(waypointIndex)
    }

    override fun onProgress(status: WaypointExecutionProgress) {

        super.onProgress(status)
        if (MissionUtils.isMoving(status.executeState) &&
            isStartTakingPicture(status.targetWaypointIndex)
        ) {
            startTakingPicturesSimulation()
        } else {
            // Runs on every update that does not qualify, including each one after a flagged leg
            // ends, so it can be called many times in a row.
            finalisePictureTakingSimulation()
        }
    }

    override fun startMission(waypointIndex: Int) {
        // onErrorComplete sits before resumeMission, so a failed pause or speed change is only
        // logged and the mission still resumes; a failure of the resume itself goes on to
        // RxLogger.
        missionController.pauseMission()
            .andThen(setMissionSpeed(missionSpeed))
            .doOnError(Consumer<Throwable> { logger.error("Start taking picture error.", it) })
            .onErrorComplete()
            .andThen(missionController.resumeMission())
            .subscribe(RxLogger(logger, "started taking picture"))
    }

    override fun getAppliedTimeIntervalInMillis(): Int {
        return timeIntervalInMillis
    }

    override fun finaliseMission() {
        // With no onErrorComplete here, a failure is emitted as a MissionErrorEvent and also
        // reaches RxLogger.
        setMissionSpeed(WaypointMissionBuilder.flightSpeed)
            .doOnError(Consumer<Throwable> { pluginEventManager.emit(MissionErrorEvent(it)) })
            .subscribe(RxLogger(logger, "finalise mission"))
    }
}
