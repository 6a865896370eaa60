/*
 * Pairs a last waypoint index with the mission's total waypoint count.
 */
package com.synetec.datastructs.mission

data class WaypointMissionState(val lastWaypointIndex: Int, val totalWaypointCount: Int)
