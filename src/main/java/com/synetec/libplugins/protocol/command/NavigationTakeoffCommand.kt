package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to take off.
 */
class NavigationTakeoffCommand : Command(MessageType.NAVIGATION_TAKEOFF)
