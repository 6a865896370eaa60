package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to land.
 */
class NavigationLandCommand : Command(MessageType.NAVIGATION_LANDING)
