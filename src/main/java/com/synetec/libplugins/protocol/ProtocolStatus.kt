package com.synetec.libplugins.protocol

/**
 * Version of the host/plug-in protocol. A host subscribes with its own code and is accepted while
 * that code is not newer than the plug-in's.
 */
object ProtocolStatus {
    /**
     * A host subscribing with code 2 or higher is refused while this stays 1.
     */
    @JvmStatic
    val PROTOCOL_VERSION_CODE: Int = 1
}
