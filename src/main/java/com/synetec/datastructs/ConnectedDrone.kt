package com.synetec.datastructs

import com.synetec.datastructs.camera.CameraParams
import com.synetec.datastructs.drone.AccessoryType
import com.synetec.datastructs.drone.DroneProperties

/**
 * The connected drone as reported to the client.
 * @property drone display name of the drone model
 */
data class ConnectedDrone(
    val drone: String,
    val firmwareVersion: String,
    val droneProperties: Set<DroneProperties>?,
    val accessories: Map<AccessoryType, String>,
    val camera: CameraParams
)
