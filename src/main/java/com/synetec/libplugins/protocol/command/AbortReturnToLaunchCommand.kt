package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to cancel a return to launch.
 */
class AbortReturnToLaunchCommand : Command(MessageType.ABORT_RETURN_TO_LAUNCH)
