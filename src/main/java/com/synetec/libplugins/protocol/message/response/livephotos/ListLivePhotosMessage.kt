package com.synetec.libplugins.protocol.message.response.livephotos

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * This [ResponseMessage] contains a List of [String] with the live photo medias.
 *
 * @property medias  List of live photos.
 * @property error Contains the error.
 */
data class ListLivePhotosMessage(
    val medias: List<String>,
    val error: ErrorDescriptor
) : ResponseMessage(MessageType.LIVE_PHOTOS_LIST), Consumable
