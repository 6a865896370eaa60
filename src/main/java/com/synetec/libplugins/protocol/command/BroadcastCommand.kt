package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command asking the plug-in to send all its states again.
 */
class BroadcastCommand : Command(MessageType.BROADCAST)
