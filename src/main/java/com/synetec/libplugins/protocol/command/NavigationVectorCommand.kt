package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.NavigationVector
import com.synetec.libplugins.protocol.MessageType

/**
 * Command carrying a Navigation Vector.
 */
data class NavigationVectorCommand(val navigationVector: NavigationVector) : Command(MessageType.NAVIGATION_VECTOR)
