package com.synetec.datastructs.camera

/**
 * @property id is the socket name of the gimbal
 * @property name is the commercial name of the camera
 * @property parameters is a description of the currently active camera parameters
 * @property specs is a description of what the camera supports
 */
open class Camera(
    val id: String,
    val name: String,
    val parameters: CameraParameters,
    val specs: CameraSpecs = CameraSpecs()
)
