/*
 * Adapts a DJI CompletionCallbackWith into an RxJava Single: the success value goes to onSuccess,
 * and a DJIError is wrapped in RxException and sent to onError.
 */
package com.synetec.plugindji.rxdji.callbacks;

import com.synetec.plugindji.rxdji.common.RxException;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import io.reactivex.SingleEmitter;

/**
 * Wrapper class that emits exclusively a single value from DJI callback to RxJava.
 */
public class SingleResultCallback<T> implements CommonCallbacks.CompletionCallbackWith<T> {

    private final SingleEmitter<T> emitter;

    public SingleResultCallback(final SingleEmitter<T> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onFailure(final DJIError djiError) {
        // RxException keeps the DJIError, so subscribers can read it back through getDjiError.
        emitter.onError(new RxException(djiError));
    }

    @Override
    public void onSuccess(final T t) {
        emitter.onSuccess(t);
    }
}
