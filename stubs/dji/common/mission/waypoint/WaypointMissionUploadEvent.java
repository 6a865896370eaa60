// Stand-in for the DJI Mobile SDK (a device SDK): an upload update of the waypoint mission operator.
package dji.common.mission.waypoint;

import dji.common.error.DJIError;

public final class WaypointMissionUploadEvent {

    private final WaypointMissionState currentState;
    private final WaypointUploadProgress progress;
    private final DJIError error;

    public WaypointMissionUploadEvent(WaypointMissionState currentState, WaypointUploadProgress progress, DJIError error) {
        this.currentState = currentState;
        this.progress = progress;
        this.error = error;
    }

    public WaypointMissionState getCurrentState() {
        return currentState;
    }

    public WaypointUploadProgress getProgress() {
        return progress;
    }

    public DJIError getError() {
        return error;
    }
}
