package com.synetec.datastructs.camera

/** @property id display name of the camera model */
data class CameraParams(val id: String)
