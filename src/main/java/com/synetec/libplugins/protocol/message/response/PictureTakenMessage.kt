package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.Attitude
import com.synetec.datastructs.ErrorDescriptor
import com.synetec.datastructs.Position
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * The secondary constructor delegates here with a default ErrorDescriptor, so only its hasError()
 * tells success; the picture fields stay null when only an error is given. All fields are in the
 * primary constructor, so equality, hash and copy() take the picture's as well.
 */
data class PictureTakenMessage @JvmOverloads constructor(
        val errorDescriptor :ErrorDescriptor = ErrorDescriptor(),
        // Given only through the secondary constructor, together with position, attitude and
        // timeStamp, so they are either all null or all present.
        val pictureIdentifier : String? = null,
        val position : Position? = null,
        val attitude : Attitude? = null,
        val timeStamp : Long? = null
) :
        ResponseMessage(
                MessageType.PICTURE_TAKEN), Consumable
{
    fun hasError(): Boolean {
        return errorDescriptor.hasError()
    }

    // A null identifier means the error constructor was used.
    fun hasPictureName() : Boolean {
        return pictureIdentifier != null;
    }

    constructor(pictureIdentifier: String, position: Position, attitude: Attitude, timeStamp : Long)
        : this(ErrorDescriptor(), pictureIdentifier, position, attitude, timeStamp)
}
