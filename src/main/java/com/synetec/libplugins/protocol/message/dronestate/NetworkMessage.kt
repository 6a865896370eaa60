/*
 * Wraps a Network value in a drone-state message whose type the constructor always sets to
 * MessageType.NETWORK.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Network
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class NetworkMessage(val network: Network) : DroneStateMessage(MessageType.NETWORK),
    Consumable
