/*
 * Wraps the outcome of a photo image distortion type change in a consumable response message.
 */
package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * The error is the only constructor property, so equality and copy() compare only it.
 */
data class PhotoImageDistortionTypeChangedMessage(val error: ErrorDescriptor) :
    ResponseMessage(MessageType.PHOTO_IMAGE_DISTORTION_TYPE_CHANGED), Consumable
