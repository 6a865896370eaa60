// Stand-in for the DJI Mobile SDK (a device SDK): where the aircraft is in an executing mission.
package dji.common.mission.waypoint;

public class WaypointExecutionProgress {

    public int targetWaypointIndex;
    public boolean isWaypointReached;
    public WaypointMissionExecuteState executeState;
    public int totalWaypointCount;

    public WaypointExecutionProgress(int targetWaypointIndex, boolean isWaypointReached,
                                     WaypointMissionExecuteState executeState, int totalWaypointCount) {
        this.targetWaypointIndex = targetWaypointIndex;
        this.isWaypointReached = isWaypointReached;
        this.executeState = executeState;
        this.totalWaypointCount = totalWaypointCount;
    }
}
