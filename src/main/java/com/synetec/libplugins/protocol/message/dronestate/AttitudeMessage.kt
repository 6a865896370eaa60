package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Attitude
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Drone info message
 * @param attitude the dataset with information
 */
data class AttitudeMessage(val attitude: Attitude) : Consumable, DroneStateMessage(MessageType.ATTITUDE)
