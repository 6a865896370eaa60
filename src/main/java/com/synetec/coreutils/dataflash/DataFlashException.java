/*
 * Unchecked wrapper for parse errors raised while building a message.
 */
package com.synetec.coreutils.dataflash;

public class DataFlashException extends RuntimeException {

    public DataFlashException(Throwable e) {
        super(e);
    }

}
