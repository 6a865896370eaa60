package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.ConnectedDrone
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * connected drone message
 * @param connectedDrone the dataset with information
 */
data class ConnectedDroneMessage(val connectedDrone: ConnectedDrone) : Consumable, DroneStateMessage(MessageType.CONNECTED_DRONE)
