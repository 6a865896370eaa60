/*
 * Builds retry handlers in the shape that RxJava's retryWhen takes: each upstream error either
 * schedules a resubscription after delayMillis or ends the stream with that error. retryWithDelay
 * retries on any error, while retryWithPredicate retries only on errors the predicate accepts. The
 * remaining count is instance state, so one handler's budget is shared by all its resubscriptions.
 */
package com.synetec.plugindji.rxdji.common;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

/**
 * Defines a resubscription strategy for the onError emisions,
 * waiting for delayMillis before resubscribing, a maximum of retries times.
 */
public class RetryWithDelay implements Function<Flowable<Throwable>, Publisher<?>> {

    private int delayMillis;
    private int remainingRetries;
    private Predicate<Throwable> retryPredicate;

    private RetryWithDelay(final int retries, final int delayMillis) {
        this(e -> true, retries, delayMillis);
    }

    private RetryWithDelay(final Predicate<Throwable> retryPredicate, int retries, int delayMillis) {
        this.retryPredicate = retryPredicate;
        this.remainingRetries = retries;
        this.delayMillis = delayMillis;
    }

    public Publisher<?> apply(final Flowable<Throwable> errorFlowable) throws Exception {
        // flatMap maps each error to a timer or to the error itself; the timer's single item is
        // what triggers the resubscription.
        return errorFlowable.flatMap(e -> resubscribeAfterDelay(e));
    }

    private Publisher<?> resubscribeAfterDelay(final Throwable e) throws Exception {
        // The counter is checked and decremented before the predicate runs, so a rejected error
        // still uses up one retry. With retries = 2, the first two errors see 2 and then 1 and
        // retry; the third sees 0 and is passed on.
        return remainingRetries-- > 0 && retryPredicate.test(e)
               ? Flowable.timer(delayMillis, TimeUnit.MILLISECONDS)
               : Flowable.error(e);
    }

    /**
     * Static method to execute a retry with delay.
     *
     * @param retries     Number of retries
     * @param delayMillis Time to wait before retry
     */
    public static Function<Flowable<Throwable>, Publisher<?>> retryWithDelay(final int retries, final int delayMillis) {
        return new RetryWithDelay(retries, delayMillis);
    }

    public static Function<Flowable<Throwable>, Publisher<?>> retryWithPredicate(Predicate<Throwable> retryPredicate,
                                                                                 int retries,
                                                                                 int delayMillis) {
        return new RetryWithDelay(retryPredicate, retries, delayMillis);
    }

}
