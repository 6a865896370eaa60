/*
 * Adapts the waypoint operator's listener interface to a CompletableEmitter: the constructor
 * registers this object on the operator, and only upload updates matter, every other listener
 * method ignoring its event. Upload events that carry no error and another state pass with no
 * effect, so the Completable waits until READY_TO_EXECUTE or an error arrives.
 */
package com.synetec.plugindji.rxdji.callbacks;

import com.synetec.plugindji.rxdji.common.RxException;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointMissionDownloadEvent;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;

import io.reactivex.CompletableEmitter;

/**
 * Listens to the operator's upload updates: completes the emitter once the mission is ready to execute, fails it
 * with the upload error; then stops listening.
 */
public class MissionUploadStatusCallback implements WaypointMissionOperatorListener {

    private final CompletableEmitter emitter;
    private final WaypointMissionOperator operator;

    public MissionUploadStatusCallback(CompletableEmitter emitter, WaypointMissionOperator operator) {
        this.emitter = emitter;
        this.operator = operator;
        // The cancellable is set before the listener is added, so disposal, or the emitter
        // completing or failing, removes the listener again.
        emitter.setCancellable(() -> operator.removeListener(this));
        operator.addListener(this);
    }

    @Override
    public void onUploadUpdate(WaypointMissionUploadEvent event) {
        if (event.getError() != null) {
            // The error check comes first, so an event carrying both an error and READY_TO_EXECUTE
            // fails the stream.
            emitter.onError(new RxException(event.getError()));
        } else if (event.getCurrentState() == WaypointMissionState.READY_TO_EXECUTE) {
            emitter.onComplete();
        }
    }

    @Override
    public void onDownloadUpdate(WaypointMissionDownloadEvent event) {
    }

    @Override
    public void onExecutionUpdate(WaypointMissionExecutionEvent event) {
    }

    @Override
    public void onExecutionStart() {
    }

    @Override
    public void onExecutionFinish(DJIError error) {
    }
}
