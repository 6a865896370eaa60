package com.synetec.libplugins.protocol.message

import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType

/**
 * Base of the messages a plug-in sends to the app/user on its own (e.g. [MessageType.LOG]).
 */
open class PluginMessage(type: MessageType) : Message(type)
