package com.synetec.libplugins.protocol.command

import android.view.Surface
import com.synetec.libplugins.protocol.MessageType

/**
 * Command to stream the video to a surface; a Surface cannot travel as JSON, so it stays in-process.
 */
class StartVideoStreamCommand(val surface: Surface) : Command(MessageType.START_VIDEO_STREAM)
