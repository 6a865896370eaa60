package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.PhotoImageDistortionFixedType
import com.synetec.libplugins.protocol.MessageType

/**
 * Command to choose how the camera corrects the photos' distortion.
 * @param preset the correction
 * @param customType the custom correction, if any
 */
data class SetPhotoImageDistortionTypeCommand(val preset: PhotoImageDistortionFixedType, val customType: String?) :
    Command(MessageType.SET_PHOTO_IMAGE_DISTORTION_TYPE)
