package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.ConnectionState
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Drone's connection state message
 * @param connectionState the dataset with information
 */
data class ConnectionStateMessage(val connectionState: ConnectionState) : Consumable, DroneStateMessage(
    MessageType.CONNECTION_STATE)
