package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.ApproachSector
import com.synetec.libplugins.protocol.MessageType

/**
 * Command to define the Approach Sector.
 */
data class SetApproachSectorCommand(val approachSector: ApproachSector) : Command(MessageType.SET_APPROACH_SECTOR)
