/*
 * Carries a single Boolean flag as a drone-state message whose type is always
 * MessageType.IN_MISSION.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * As a data class, two instances with the same flag compare equal.
 */
data class InMissionMessage(val inMission: Boolean) : DroneStateMessage(MessageType.IN_MISSION),
    Consumable
