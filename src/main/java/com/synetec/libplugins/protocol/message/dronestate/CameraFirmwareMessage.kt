package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Firmware
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * camera firmware version message
 * @param firmware the dataset with information
 */
data class CameraFirmwareMessage(val firmware: Firmware) : Consumable, DroneStateMessage(MessageType.CAMERA_FIRMWARE)
