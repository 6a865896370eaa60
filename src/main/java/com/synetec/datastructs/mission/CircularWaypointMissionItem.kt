/*
 * Mission item typed MISSION_ITEM_CIRCULAR_WAYPOINT, holding only the inherited capture flags.
 */
package com.synetec.datastructs.mission

class CircularWaypointMissionItem : MissionItem(MissionItemType.MISSION_ITEM_CIRCULAR_WAYPOINT)
