package com.synetec.libplugins.protocol

/**
 * Base of everything a host and a plug-in exchange. In JSON the field `type` picks the class.
 */
open class Message(val type: MessageType)
