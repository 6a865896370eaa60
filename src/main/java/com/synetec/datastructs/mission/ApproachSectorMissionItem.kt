/*
 * Mission step carrying one ApproachSector, always tagged with the MISSION_ITEM_APPROACH_SECTOR
 * type.
 */
package com.synetec.datastructs.mission

import com.synetec.datastructs.ApproachSector

data class ApproachSectorMissionItem(val approachSector: ApproachSector) : MissionItem(MissionItemType.MISSION_ITEM_APPROACH_SECTOR)
