package com.synetec.libplugins.protocol.command.livephotos

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.command.Command

/**
 * Command to download some live photos of a folder of the drone into a local folder.
 */
data class DownloadLivePhotosCommand(val remotePath: String, val localPath: String, val fileNames: List<String>) :
    Command(MessageType.DOWNLOAD_LIVE_PHOTOS)
