/*
 * Bridges a DJI completion callback into an RxJava Completable: a null DJIError completes the
 * emitter, and any other error fails it wrapped in RxException.
 */
package com.synetec.plugindji.rxdji.callbacks;

import com.synetec.plugindji.rxdji.common.RxException;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import io.reactivex.CompletableEmitter;

public class DjiCompletionCallback implements CommonCallbacks.CompletionCallback {

    private final CompletableEmitter emitter;

    public DjiCompletionCallback(final CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    public void onResult(final DJIError djiError) {
        if (djiError == null) {
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new RxException(djiError));
        }
    }
}
