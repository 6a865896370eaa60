// Stand-in for the DJI Mobile SDK (a device SDK): hands out the waypoint mission operator.
package dji.sdk.mission;

import dji.sdk.mission.waypoint.WaypointMissionOperator;

public class MissionControl {

    private static final MissionControl INSTANCE = new MissionControl();

    private WaypointMissionOperator waypointMissionOperator;

    private MissionControl() {
    }

    public static MissionControl getInstance() {
        return INSTANCE;
    }

    public synchronized WaypointMissionOperator getWaypointMissionOperator() {
        if (waypointMissionOperator == null) {
            waypointMissionOperator = new WaypointMissionOperator();
        }
        return waypointMissionOperator;
    }

    /** The next call to getWaypointMissionOperator() makes a new one. */
    public synchronized void destroyWaypointMissionOperator() {
        waypointMissionOperator = null;
    }
}
