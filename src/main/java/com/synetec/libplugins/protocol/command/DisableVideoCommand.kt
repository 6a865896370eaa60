package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to stop the video.
 */
class DisableVideoCommand : Command(MessageType.DISABLE_VIDEO)
