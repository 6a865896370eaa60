package com.synetec.datastructs.mission

import com.synetec.datastructs.Attitude
import com.synetec.datastructs.Position

/** A point to fly to; the attitude's yaw is the heading there. */
data class WaypointMissionItem(val position: Position, val attitude: Attitude) :
    MissionItem(MissionItemType.MISSION_ITEM_WAYPOINT)
