package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command indicating that the plugin must stop building the list of take-off items.
 */
class EndTakeoffItemListCommand : Command(MessageType.END_TAKEOFF_ITEM_LIST)
