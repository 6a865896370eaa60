/*
 * Reports a mission upload's outcome as a consumable response message, whose error descriptor
 * defaults to a new ErrorDescriptor when none is passed.
 */
package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage
import kotlin.jvm.JvmOverloads

data class MissionUploadedMessage @JvmOverloads constructor(
        val errorDescriptor: ErrorDescriptor = ErrorDescriptor()
) : ResponseMessage(MessageType.MISSION_UPLOADED), Consumable {

    /**
     * Delegates to the descriptor's own check.
     */
    fun hasError(): Boolean {
        return errorDescriptor.hasError()
    }
}
