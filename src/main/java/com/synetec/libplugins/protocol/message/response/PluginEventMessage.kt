package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * An analytics event of the plug-in, by name.
 */
data class PluginEventMessage(val eventName: String) : ResponseMessage(MessageType.PLUGIN_EVENT), Consumable
