/*
 * Declares a view that emits user intents and renders each state.
 */
package com.synetec.coreutils.mvi

import io.reactivex.Observable

interface MviView<out I : MviIntent, in S : MviState> {

    fun intents(): Observable<out I>

    fun render(state: S)
}
