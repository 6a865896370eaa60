package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command for an emergency stop.
 */
class NavigationEmergencyCommand : Command(MessageType.NAVIGATION_EMERGENCY)
