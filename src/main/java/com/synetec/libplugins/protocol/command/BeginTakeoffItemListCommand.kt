package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.MissionMode
import com.synetec.libplugins.protocol.MessageType

/**
 * Command indicating that the plugin must begin building the list of [TakeOffItem]s
 */
data class BeginTakeoffItemListCommand(val missionMode: MissionMode) :
    Command(MessageType.BEGIN_TAKEOFF_ITEM_LIST)
