package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Calibration
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Drone radiometric calibration.
 */
class RadiometricCalibrationMessage(val calibration: Calibration) : DroneStateMessage(MessageType.RADIOMETRIC_CALIBRATION), Consumable
