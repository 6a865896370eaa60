/*
 * Wraps waypoint mission pause, resume and flight-speed changes from WaypointMissionRx into
 * Completables that log completion and errors, then resubscribe on failure through RetryWithDelay.
 * Pause and speed changes use the short delay setting and resume uses the long one. All three
 * share the same retry limit.
 */
package com.synetec.plugindji.dji.controllers

import com.synetec.plugindji.rxcontrol.WaypointMissionRx
import com.synetec.plugindji.rxdji.common.RetryWithDelay
import com.synetec.plugindji.rxdji.common.RxTransformers
import dji.sdk.mission.MissionControl
import io.reactivex.Completable
import org.slf4j.LoggerFactory

class MissionController(missionControl: MissionControl) {

    companion object {
        private val logger = LoggerFactory.getLogger(MissionController::class.java)

        /**
         * The retry settings live in the companion object, so every MissionController shares them.
         */
        private var maxRetries = 5
        private var shortDelay = 50
        private var longDelay = 200
    }

    private val mMissionRx: WaypointMissionRx = WaypointMissionRx(missionControl)

    fun pauseMission(): Completable {
        // Logging is composed before retryWhen, so each failed attempt is logged, not just the
        // final outcome.
        return mMissionRx.pauseMission()
                .compose(RxTransformers.logCompletionAndErrors(logger, "mission pause"))
                .retryWhen(RetryWithDelay.retryWithDelay(maxRetries, shortDelay))
    }

    fun resumeMission(): Completable {
        return mMissionRx.resumeMission()
                .compose(RxTransformers.logCompletionAndErrors(logger, "mission resume"))
                .retryWhen(RetryWithDelay.retryWithDelay(maxRetries, longDelay))
    }

    fun setFlightSpeed(flightSpeed: Float): Completable {
        return mMissionRx.setAutoFlightSpeed(flightSpeed)
                .compose(RxTransformers.logCompletionAndErrors(logger, "mission flight speed"))
                .retryWhen(RetryWithDelay.retryWithDelay(maxRetries, shortDelay))
    }

}
