package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * The size of the video the plug-in streams.
 */
data class VideoParametersMessage(val width: Int, val height: Int) :
    ResponseMessage(MessageType.VIDEO_PARAMETERS), Consumable
