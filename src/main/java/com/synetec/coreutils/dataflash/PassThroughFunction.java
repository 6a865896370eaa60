/*
 * Raw identity function used to give a stream of messages a caller-chosen message type.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.events.DataFlashMessage;

import io.reactivex.functions.Function;

/**
 * Maps each message to itself.
 */
public final class PassThroughFunction implements Function {

    public static final PassThroughFunction INSTANCE = new PassThroughFunction();

    private PassThroughFunction() {
        // Singleton
    }

    @Override
    public final Object apply(Object t) throws Exception {
        // The cast checks only DataFlashMessage; the generic target type is unchecked, so the
        // upstream filter must guarantee the class.
        return (DataFlashMessage) t;
    }

}
