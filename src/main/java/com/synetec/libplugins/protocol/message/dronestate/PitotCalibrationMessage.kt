/*
 * Wraps a Calibration in a drone-state message always typed MessageType.PITOT_CALIBRATION, so only
 * that type tag tells it apart.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Calibration
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class PitotCalibrationMessage(val calibration: Calibration) : DroneStateMessage(MessageType.PITOT_CALIBRATION),
    Consumable
