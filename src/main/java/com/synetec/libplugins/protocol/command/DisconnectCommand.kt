package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to end the connection with the SDK.
 */
class DisconnectCommand : Command(MessageType.DISCONNECT)
