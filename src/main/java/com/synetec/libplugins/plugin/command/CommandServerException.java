/*
 * Unchecked exception thrown when CommandServer is started without a task factory.
 */
package com.synetec.libplugins.plugin.command;

public class CommandServerException extends RuntimeException {

    public CommandServerException(String message) {
        super(message);
    }

}
