package com.synetec.datastructs.states

enum class FlyingStateType {
    UNKNOWN,
    LANDED,
    TAKING_OFF,
    IN_MANUAL_FLYING,
    LOITERING,
    GOING_TO_MISSION,
    IN_WAYPOINT_MISSION,
    GOING_TO_LAND,
    LANDING;

    /**
     * Airborne states such as LOITERING or GOING_TO_LAND give false; only the two mission states
     * count.
     */
    companion object {
        /** The drone flies the mission on its own: on its way to the first waypoint, or along the waypoints. */
        fun isInAutoMission(state: FlyingStateType): Boolean =
            state == GOING_TO_MISSION || state == IN_WAYPOINT_MISSION
    }
}
