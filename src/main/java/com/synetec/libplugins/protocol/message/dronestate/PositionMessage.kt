/*
 * Wraps a Position in a drone-state message typed MessageType.POSITION; the same payload type is
 * carried under MessageType.HOME_POINT.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Position
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class PositionMessage(val position: Position) : DroneStateMessage(MessageType.POSITION),
    Consumable
