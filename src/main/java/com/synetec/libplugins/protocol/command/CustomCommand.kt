package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command whose meaning is the plug-in's own.
 * @param payload the plug-in specific content (JSON)
 */
data class CustomCommand(val payload: String) : Command(MessageType.CUSTOM_COMMAND)
