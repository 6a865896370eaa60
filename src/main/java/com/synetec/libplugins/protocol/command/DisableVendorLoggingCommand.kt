package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to stop the vendor's logging.
 */
class DisableVendorLoggingCommand : Command(MessageType.DISABLE_VENDOR_LOGGING)
