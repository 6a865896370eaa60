// Stand-in for the DJI Mobile SDK (a device SDK): how far a mission download from the aircraft has gone (the stand-in downloads none).
package dji.common.mission.waypoint;

public class WaypointDownloadProgress {

    private WaypointDownloadProgress() {
    }
}
