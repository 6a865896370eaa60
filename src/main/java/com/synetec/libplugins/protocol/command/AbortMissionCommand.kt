package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to abort the running mission.
 */
class AbortMissionCommand : Command(MessageType.ABORT_MISSION)
