package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to download the drone's log.
 * @param localPath where to store it
 */
data class DownloadLogCommand(val localPath: String) : Command(MessageType.DOWNLOAD_LOG)
