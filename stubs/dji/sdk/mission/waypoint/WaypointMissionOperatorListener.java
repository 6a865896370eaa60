// Stand-in for the DJI Mobile SDK (a device SDK): follows the waypoint mission operator.
package dji.sdk.mission.waypoint;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointMissionDownloadEvent;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;

public interface WaypointMissionOperatorListener {

    void onDownloadUpdate(WaypointMissionDownloadEvent event);

    void onUploadUpdate(WaypointMissionUploadEvent event);

    void onExecutionUpdate(WaypointMissionExecutionEvent event);

    void onExecutionStart();

    /** A null error means the mission ended at its last waypoint. */
    void onExecutionFinish(DJIError error);
}
