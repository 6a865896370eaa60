/*
 * Wraps a Position in a drone-state message whose type the constructor always fixes to
 * MessageType.HOME_POINT, and marks it Consumable.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Position
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class HomePointMessage(val position: Position) : DroneStateMessage(MessageType.HOME_POINT),
    Consumable
