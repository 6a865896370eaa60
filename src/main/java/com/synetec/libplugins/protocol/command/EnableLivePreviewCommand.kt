package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

import java.io.File

/**
 * Command to request the preview.
 * @param workDir working directory for the preview
 */
data class EnableLivePreviewCommand(val workDir: File) : Command(MessageType.ENABLE_LIVE_PREVIEW) {
}
