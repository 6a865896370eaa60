package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.Attitude
import com.synetec.datastructs.Position
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

import java.io.File

/**
 * A still grabbed from the live preview, with where the drone was; position and attitude are null
 * when no still was requested with them.
 */
data class LivePreviewCapturedMessage(val file: File, val position: Position?, val attitude: Attitude?) :
    ResponseMessage(MessageType.LIVE_PREVIEW_CAPTURED), Consumable
