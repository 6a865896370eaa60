package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to return to the launch point.
 */
class ReturnToLaunchCommand : Command(MessageType.RETURN_TO_LAUNCH)
