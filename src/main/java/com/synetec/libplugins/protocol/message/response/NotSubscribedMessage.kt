package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * Reply to a command from a client that has not subscribed.
 */
class NotSubscribedMessage : ResponseMessage(MessageType.NOT_SUBSCRIBED), Consumable
