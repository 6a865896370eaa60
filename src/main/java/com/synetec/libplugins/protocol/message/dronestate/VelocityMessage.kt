package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Velocity
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Drone velocity.
 */
data class VelocityMessage (
    val velocity: Velocity
) : DroneStateMessage(MessageType.VELOCITY), Consumable
