package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * This message carries the error descriptor of a drone alert.
 */
data class DroneAlertMessage(val errorDescriptor: ErrorDescriptor) : ResponseMessage(MessageType.DRONE_ALERT), Consumable
