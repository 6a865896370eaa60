/*
 * Parameterless callback interface with a single onEvent method.
 */
package com.synetec.libplugins.plugin.command;

public interface StatusCallback {

    void onEvent();

}
