// Stand-in for the DJI Mobile SDK (a device SDK): a download update of the waypoint mission operator. The project never downloads a mission from the
// aircraft, so the stand-in makes none.
package dji.common.mission.waypoint;

public final class WaypointMissionDownloadEvent {

    private WaypointMissionDownloadEvent() {
    }

    public WaypointDownloadProgress getProgress() {
        return null;
    }
}
