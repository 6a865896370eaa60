package com.synetec.plugindji.rxdji.common;

import io.reactivex.CompletableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;

/**
 * Rx Transformers for Thread handling and logging in the RxJava tree.
 */

public class RxTransformers {

    /**
     * Work runs on the io scheduler and results arrive on the Android main thread, so
     * subscribers may touch views.
     */
    public static <T> ObservableTransformer<T, T> ioToMainThread() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Side-effect logging only. Completion and errors pass through unchanged, and errors are
     * logged at warn level with the message only.
     */
    public static CompletableTransformer logCompletionAndErrors(final Logger logger, final String tag) {
        return upstream -> upstream
                .doOnComplete(() -> logger.debug("Rx {} completed.", tag))
                .doOnError(e -> logger.warn("Rx {} error: {}", tag, e.getMessage()));
    }

    /**
     * Rx transformer that logs values and errors.
     *
     * @param logger of the class using this transformer
     * @param tag    name to identify the Rx operation
     * @param <T>    Object Type
     * @return passes the flow unmodified
     */
    public static <T> SingleTransformer<T, T> logValuesAndErrors(final Logger logger, final String tag) {
        // The value is logged through its toString, so large values make the debug log large.
        return upstream -> upstream.doOnSuccess(value -> logger.debug("Rx {}. ( value= {} )", tag, value))
                .doOnError(e -> logger.warn("Rx {} error: {}", tag, e.getMessage()));
    }
}
