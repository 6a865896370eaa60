/*
 * Wraps one take-off item in a consumable response message tagged TAKEOFF_ITEM.
 */
package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * Equality and copy() depend only on the wrapped item.
 */
data class TakeOffItemMessage(val takeOffItem: TakeOffItem) : ResponseMessage(MessageType.TAKEOFF_ITEM),
    Consumable
