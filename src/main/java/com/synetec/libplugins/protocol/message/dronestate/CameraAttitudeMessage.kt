package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Attitude
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Camera attitude message
 * @param cameraAttitude the dataset with information
 */
data class CameraAttitudeMessage(val cameraAttitude: Attitude) : Consumable, DroneStateMessage(MessageType.CAMERA_ATTITUDE)
