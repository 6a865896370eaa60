package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to set the internal camera by its name.
 */
data class SetInternalCameraCommand(val cameraName: String) : Command(MessageType.SET_INTERNAL_CAMERA)
