package com.synetec.libplugins.protocol.command.livephotos

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.command.Command

/**
 * Command to list the live photos in a folder of the drone.
 */
data class ListLivePhotosCommand(val remotePath: String) : Command(MessageType.LIST_LIVE_PHOTOS)
