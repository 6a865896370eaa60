// Stand-in for the DJI Mobile SDK (a device SDK): how far a mission upload has gone.
package dji.common.mission.waypoint;

public class WaypointUploadProgress {

    public boolean isSummaryUploaded;
    /** -1 until the first waypoint is uploaded. */
    public int uploadedWaypointIndex;
    public int totalWaypointCount;

    public WaypointUploadProgress(boolean isSummaryUploaded, int uploadedWaypointIndex, int totalWaypointCount) {
        this.isSummaryUploaded = isSummaryUploaded;
        this.uploadedWaypointIndex = uploadedWaypointIndex;
        this.totalWaypointCount = totalWaypointCount;
    }
}
