package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * Message whose meaning is the plug-in's own.
 * @param response the plug-in specific content (JSON)
 */
data class CustomMessage(val response: String) : ResponseMessage(MessageType.CUSTOM_MESSAGE), Consumable
