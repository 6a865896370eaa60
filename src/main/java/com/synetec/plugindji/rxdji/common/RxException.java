/*
 * An unchecked exception that carries a DJIError, takes its description as the message and its
 * toString as the string form.
 */
package com.synetec.plugindji.rxdji.common;

import dji.common.error.DJIError;

public class RxException extends RuntimeException {
    private final DJIError mDjiError;

    public RxException(DJIError djiError) {
        super(djiError.getDescription());
        this.mDjiError = djiError;
    }

    public DJIError getDjiError() {
        return mDjiError;
    }

    @Override
    public String toString() {
        return mDjiError.toString();
    }
}
