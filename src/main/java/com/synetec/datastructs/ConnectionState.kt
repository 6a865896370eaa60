/*
 * Wraps one link state; PluginBinding goes foreground only on CONNECTED.
 */
package com.synetec.datastructs

data class ConnectionState(val state: State) {
    enum class State { DISCONNECTED, CONNECTING, CONNECTED }
}
