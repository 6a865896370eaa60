package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType
import java.io.File

/**
 * Command to save the mission artifacts, optionally into the given directory.
 */
data class SaveMissionArtifactsCommand(val directory: File?) : Command(MessageType.SAVE_MISSION_ARTIFACTS)
