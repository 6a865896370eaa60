package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

import java.io.File

/**
 * A mission picture was fetched into [file].
 */
data class PictureFetchedMessage(val file: File, val downloadedSize: Int, val totalSize: Int) :
    ResponseMessage(MessageType.PICTURE_FETCHED), Consumable
