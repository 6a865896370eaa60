/*
 * Carries drone Firmware as a drone-state message tagged DRONE_FIRMWARE.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Firmware
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Same payload type as ControllerFirmwareMessage, but it passes a different MessageType to the
 * superclass.
 */
data class DroneFirmwareMessage(val firmware: Firmware) :
  DroneStateMessage(MessageType.DRONE_FIRMWARE), Consumable
