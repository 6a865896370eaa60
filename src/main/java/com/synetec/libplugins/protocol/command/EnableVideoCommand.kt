package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to start the video.
 */
class EnableVideoCommand : Command(MessageType.ENABLE_VIDEO)
