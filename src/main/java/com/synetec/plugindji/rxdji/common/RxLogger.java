/*
 * Logs RxJava lifecycle events under a tag: subscription at trace level, completion and success at
 * debug level, and errors at error level with only the exception message.
 */
package com.synetec.plugindji.rxdji.common;

import io.reactivex.CompletableObserver;
import io.reactivex.FlowableOperator;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscriber;
import org.slf4j.Logger;

public class RxLogger implements CompletableObserver, SingleObserver, FlowableOperator {
    private final Logger logger;
    private final String tag;

    public RxLogger(Logger logger, final String tag) {
        this.logger = logger;
        this.tag = tag;
    }

    @Override
    public void onSubscribe(final Disposable disposable) {
        // The Disposable is neither stored nor used, so this observer cannot cancel what it
        // watches.
        logger.trace("Rx {} subscribed.", tag);
    }

    @Override
    public void onComplete() {
        logger.debug("Rx {} completed.", tag);
    }

    @Override
    public void onError(final Throwable e) {
        logger.error("Rx {} error: {}", tag, e.getMessage());
    }

    @Override
    public void onSuccess(final Object s) {
        // Only the fact of success is logged, not the emitted value.
        logger.debug("Rx {} succeed." , tag);
    }

    @Override
    public Subscriber apply(final Subscriber subscriber) throws Exception {
        return null;
    }
}
