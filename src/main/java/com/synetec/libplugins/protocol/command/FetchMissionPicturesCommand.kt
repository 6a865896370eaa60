package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

import java.io.File

/**
 * Command indicating that the plugin must fetch the pictures taken during the given mission.
 * @param missionDir directory of the mission
 */
data class FetchMissionPicturesCommand(val missionDir: File) : Command(MessageType.FETCH_MISSION_PICTURES)
