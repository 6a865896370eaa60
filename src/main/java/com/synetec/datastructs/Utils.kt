package com.synetec.datastructs

import com.synetec.datastructs.mission.MissionItem
import com.synetec.datastructs.mission.WaypointMissionItem

/**
 * Non-waypoint items are skipped. With [waypoint, return, waypoint], n = 1 gives the third item.
 */
object Utils {
    /** The n-th (0-based) waypoint item of the list; throws when there are fewer. */
    fun getNthWaypoint(items: List<MissionItem>, n: Int): WaypointMissionItem =
        items.filterIsInstance<WaypointMissionItem>()[n]
}
