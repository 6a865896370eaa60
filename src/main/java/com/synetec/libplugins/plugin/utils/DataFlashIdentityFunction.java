/*
 * Stateless RxJava mapper that returns its input unchanged, cast to DataFlashMessage;
 * DataFlashReader.filterByType applies it after filtering by exact class.
 */
package com.synetec.libplugins.plugin.utils;

import com.synetec.coreutils.dataflash.events.DataFlashMessage;

import io.reactivex.functions.Function;

public final class DataFlashIdentityFunction implements Function {

    public static final DataFlashIdentityFunction INSTANCE = new DataFlashIdentityFunction();

    private DataFlashIdentityFunction() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object apply(Object value) throws Exception {
        // A value that is not a DataFlashMessage throws ClassCastException here.
        return (DataFlashMessage) value;
    }
}
