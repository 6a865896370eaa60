package com.synetec.libplugins.protocol.message

import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType

/**
 * State of the host's binding to a plug-in, published on the host's own message stream.
 */
data class PluginStateMessage(val pluginState: PluginState) : Message(MessageType.PLUGIN_STATE), Consumable {
    /**
     * Gson reads an unrecognized state name as null, so this field may be null.
     */
    enum class PluginState { CONNECTED, DISCONNECTED, NOT_FOUND }
}
