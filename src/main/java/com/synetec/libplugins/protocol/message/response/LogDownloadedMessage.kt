package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * This message carries the outcome of a log download as an error descriptor.
 */
data class LogDownloadedMessage(val error: ErrorDescriptor) : ResponseMessage(MessageType.LOG_DOWNLOADED), Consumable
