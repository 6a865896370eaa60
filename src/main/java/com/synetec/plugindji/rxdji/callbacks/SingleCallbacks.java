/*
 * Emits a result on a Single emitter and turns a null result into a NullPointerException error,
 * because a Single cannot emit null.
 */
package com.synetec.plugindji.rxdji.callbacks;

import io.reactivex.SingleEmitter;

public class SingleCallbacks {
    public static <T> void emitResult(SingleEmitter<T> emitter, T tResult) {
        if (tResult != null) {
            emitter.onSuccess(tResult);
        } else {
            emitter.onError(new NullPointerException("Data cannot be nullable."));
        }
    }
}
