/*
 * Mission item typed MISSION_ITEM_RETURN_TO_LAUNCH, holding only the inherited capture flags.
 */
package com.synetec.datastructs.mission

class ReturnToLaunchMissionItem : MissionItem(MissionItemType.MISSION_ITEM_RETURN_TO_LAUNCH)
