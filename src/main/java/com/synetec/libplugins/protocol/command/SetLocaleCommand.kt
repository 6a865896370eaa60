package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

import java.util.Locale

/**
 * Command giving the plug-in the host's locale.
 */
data class SetLocaleCommand(val locale: Locale) : Command(MessageType.SET_LOCALE)
