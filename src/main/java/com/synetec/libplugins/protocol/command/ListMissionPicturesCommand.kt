package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType
import java.io.File

/**
 * Command to list the pictures of a given mission directory.
 */
data class ListMissionPicturesCommand(val missionDir: File) : Command(MessageType.LIST_MISSION_PICTURES)
