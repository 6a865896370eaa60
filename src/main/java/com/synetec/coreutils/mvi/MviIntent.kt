package com.synetec.coreutils.mvi

/**
 * An [MviIntent] MUST be considered as the marker interface to the classes that assemblies all kind of user actions
 * or system actions that exchange through the UI, and can be completely reduced into the [MviState]
 */
interface MviIntent
