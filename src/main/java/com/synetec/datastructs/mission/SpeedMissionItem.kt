/*
 * Mission step carrying a speed value, always tagged MISSION_ITEM_SPEED.
 */
package com.synetec.datastructs.mission

data class SpeedMissionItem(val speed: Double) : MissionItem(MissionItemType.MISSION_ITEM_SPEED)
