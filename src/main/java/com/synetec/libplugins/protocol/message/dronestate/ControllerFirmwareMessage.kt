/*
 * Carries controller Firmware as a drone-state message tagged CONTROLLER_FIRMWARE.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Firmware
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Generated equals and hashCode compare only firmware and ignore superclass state.
 */
data class ControllerFirmwareMessage(val firmware: Firmware) :
  DroneStateMessage(MessageType.CONTROLLER_FIRMWARE), Consumable
