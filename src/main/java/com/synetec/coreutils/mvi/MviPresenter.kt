/*
 * Declares a presenter that consumes view intents and publishes a stream of states.
 */
package com.synetec.coreutils.mvi

import io.reactivex.Observable

interface MviPresenter<in I : MviIntent, out S : MviState> {

    fun states(): Observable<out S>

    fun bindIntents(intents: Observable<out I>)
}
