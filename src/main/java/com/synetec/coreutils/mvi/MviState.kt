package com.synetec.coreutils.mvi

/**
 * A [MviState] MUST be considered as the marker interface to an ecosystem of properties that can be represented into
 * the [MviView], that quite possible can affect the UI view of the developed feature.
 *
 * The [MviState] is the only one and ultimate source to the data to be shown out to the [MviView] or Screen on the
 * MVI Architecture.
 */
interface MviState
