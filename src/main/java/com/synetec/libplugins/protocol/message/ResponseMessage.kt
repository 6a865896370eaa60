package com.synetec.libplugins.protocol.message

import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType

/**
 * Base of the messages a plug-in sends back on the reliable channel.
 */
open class ResponseMessage(type: MessageType) : Message(type)
