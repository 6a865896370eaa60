/*
 * Checked exception with a message only; PluginClient logs it and reports listener errors.
 */
package com.synetec.libplugins.client;

public class IllegalChannelStateException extends Exception {

    public IllegalChannelStateException(String message) {
        super(message);
    }
}
