package com.synetec.libplugins.protocol.message

import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType

/**
 * Base of the messages that carry a part of the drone's state.
 */
open class DroneStateMessage(type: MessageType) : Message(type)
