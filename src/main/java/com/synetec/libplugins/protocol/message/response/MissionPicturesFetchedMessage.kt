package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage
import kotlin.jvm.JvmOverloads

/**
 * This message tells whether fetching the mission pictures succeeded.
 */
data class MissionPicturesFetchedMessage @JvmOverloads constructor(
        val isSuccess: Boolean,
        val errorDescriptor: ErrorDescriptor = ErrorDescriptor()
) : ResponseMessage(MessageType.MISSION_PICTURES_FETCHED), Consumable
