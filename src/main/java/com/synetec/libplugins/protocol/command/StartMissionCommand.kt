package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.MissionMode
import com.synetec.libplugins.protocol.MessageType

import java.io.File

/**
 * Command to start the generated mission.
 * @param missionDir directory of the mission
 */
data class StartMissionCommand(val missionDir: File, val missionMode: MissionMode) : Command(MessageType.START_MISSION)
