package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.mission.Mission
import com.synetec.libplugins.protocol.MessageType

/**
 * Command carrying a mission to generate.
 */
data class GenerateMissionCommand(val mission: Mission) : Command(MessageType.GENERATE_MISSION)
