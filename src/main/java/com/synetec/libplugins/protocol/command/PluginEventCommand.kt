package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * An analytics event by name.
 */
data class PluginEventCommand(val eventName: String) : Command(MessageType.PLUGIN_EVENT)
