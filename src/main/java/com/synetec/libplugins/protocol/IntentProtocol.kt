package com.synetec.libplugins.protocol

/**
 * Intent extras exchanged between a plug-in and the capture app.
 */
object IntentProtocol {
    /** String array of JSON messages handed to the capture app when the plug-in launches it. */
    @JvmStatic
    val CAPTURE_LAUNCH_MESSAGES: String = "com.synetec.libplugins.CAPTURE_LAUNCH_MESSAGES"
}
