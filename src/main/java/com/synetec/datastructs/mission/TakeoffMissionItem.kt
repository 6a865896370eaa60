/*
 * Mission step carrying a takeoff altitude, always tagged MISSION_ITEM_TAKEOFF.
 */
package com.synetec.datastructs.mission

data class TakeoffMissionItem(val altitude: Double) : MissionItem(MissionItemType.MISSION_ITEM_TAKEOFF)
