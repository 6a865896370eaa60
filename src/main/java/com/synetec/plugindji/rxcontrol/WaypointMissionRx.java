package com.synetec.plugindji.rxcontrol;

import com.synetec.plugindji.rxdji.callbacks.DjiCompletionCallback;
import com.synetec.plugindji.rxdji.callbacks.MissionUploadStatusCallback;

import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Wraps DJI SDK WaypointMissionOperator class with RX API.
 */
public class WaypointMissionRx {

    /**
     * Stays null when no MissionControl was given; every method then fails on subscription or, for
     * getCurrentState, on call.
     */
    private WaypointMissionOperator waypointOperator;

    public WaypointMissionRx(MissionControl missionControl) {
        if (missionControl != null) {
            waypointOperator = missionControl.getWaypointMissionOperator();
        }
    }

    /**
     * sets the mission to execute
     *
     * @param mission mission to execute
     * @return completable
     */
    public Completable loadMission(WaypointMission mission) {
        return Completable.fromAction(() -> waypointOperator.loadMission(mission));
    }

    /**
     * informs the drone to upload the current mission
     *
     * @return completable
     */
    public Completable uploadMission() {
        // Constructing the callback registers it on the operator; it completes the emitter once
        // upload status shows success.
        Completable uploadStatus = Completable.create(emitter -> new MissionUploadStatusCallback(emitter, waypointOperator));
        Completable upload = Completable.create(emitter -> waypointOperator.uploadMission(new DjiCompletionCallback(emitter)));
        // Status watching is subscribed before the upload is requested, so no early status change
        // is missed.
        return Completable.mergeArray(uploadStatus, upload);
    }

    /**
     * @return the current waypoint mission state
     */
    private Single<WaypointMissionState> getCurrentState() {
        // Reads the state eagerly when this method is called, not on subscription.
        return Single.just(waypointOperator.getCurrentState());
    }

    /**
     * asynchronously adds a listener to the waypoint operator
     *
     * @param listener listener to add
     */
    public Completable addListener(WaypointMissionOperatorListener listener) {
        // Runs when subscribed; adding the same listener on each subscription may register it
        // again.
        return Completable.fromAction(() -> waypointOperator.addListener(listener));
    }

    /**
     * asynchronously starts the currently loaded waypoint mission
     *
     * @return completable
     */
    public Completable startMission() {
        return Completable.create(emitter -> {
            waypointOperator.startMission(new DjiCompletionCallback(emitter));
        });
    }

    /**
     * asynchronously stops the currently running waypoint mission
     *
     * @return completable
     */
    public Completable stopMission() {
        return Completable.create(emitter -> {
            waypointOperator.stopMission(new DjiCompletionCallback(emitter));
        });
    }

    /**
     * asynchronously retries a mission upload to the aircraft
     *
     * @return completable
     */
    public Completable retryUploadMission() {
        // Only meaningful after an upload was interrupted; outcome comes from the SDK callback.
        return Completable.create(emitter -> waypointOperator.retryUploadMission(new DjiCompletionCallback(emitter)));
    }

    /**
     * asynchronously removes a listener from the waypoint operator
     *
     * @param listener listener to remove
     */
    public Completable removeListener(WaypointMissionOperatorListener listener) {
        return Completable.fromAction(() -> waypointOperator.removeListener(listener));
    }

    /**
     * asynchronously pauses the current waypoint mission execution.
     *
     * @return completable
     */
    public Completable pauseMission() {
        return Completable.create(emitter -> {
            waypointOperator.pauseMission(new DjiCompletionCallback(emitter));
        });
    }

    /**
     * asynchronously resumes / continues the current halted waypoint mission.
     *
     * @return completable
     */
    public Completable resumeMission() {
        return Completable.create(emitter -> {
            waypointOperator.resumeMission(new DjiCompletionCallback(emitter));
        });
    }

    /**
     * asynchronously sets the auto flight speed.
     *
     * @param speed auto flight speed
     * @return completable
     */
    public Completable setAutoFlightSpeed(float speed) {
        return Completable.create(emitter -> {
            // The speed goes to the SDK unchanged; range checking is left to the SDK callback
            // error.
            waypointOperator.setAutoFlightSpeed(speed, new DjiCompletionCallback(emitter));
        });
    }
}
