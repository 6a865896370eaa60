package com.synetec.plugindji.dji.controllers

import io.reactivex.annotations.NonNull
import io.reactivex.functions.Function

/**
 * An instance of {@link Function} that delegates the {@link Function#apply(Object)} work
 * to a Kotlin function.
 */
internal class FunctionAdapter(private val function: (Any?) -> Any) : Function<Any, Any> {
    /**
     * Passes the item to the wrapped function and returns its result.
     */
    override fun apply(@NonNull item: Any): Any {
        // The item is passed straight through, so the wrapped function always receives a non-null
        // value even though it accepts Any?.
        return function(item)
    }
}
