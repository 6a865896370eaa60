package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to start the vendor's logging.
 * @param userId the user the logs belong to
 */
data class EnableVendorLoggingCommand(val userId: String) : Command(MessageType.ENABLE_VENDOR_LOGGING)
