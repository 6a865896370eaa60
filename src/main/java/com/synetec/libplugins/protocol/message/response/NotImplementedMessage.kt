package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * Reply to a command the plug-in does not implement.
 */
class NotImplementedMessage : ResponseMessage(MessageType.NOT_IMPLEMENTED), Consumable
