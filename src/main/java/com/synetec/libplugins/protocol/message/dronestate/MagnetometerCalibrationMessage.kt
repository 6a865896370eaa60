/*
 * Wraps a Calibration in a drone-state message always typed MessageType.MAGNETOMETER_CALIBRATION;
 * the same payload type is carried under MessageType.PITOT_CALIBRATION.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Calibration
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class MagnetometerCalibrationMessage(val calibration: Calibration) : DroneStateMessage(MessageType.MAGNETOMETER_CALIBRATION),
    Consumable
