package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to take a picture.
 */
class TakePictureCommand : Command(MessageType.TAKE_PICTURE)
