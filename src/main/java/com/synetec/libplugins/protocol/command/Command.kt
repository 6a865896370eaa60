package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType

/**
 * Base class for messages sent from the application to the plugins.
 */
open class Command(type: MessageType) : Message(type) {
}
