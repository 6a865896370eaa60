package com.synetec.libplugins.plugin.command;

/**
 * CommandServer returns -1 until its socket is bound.
 */
public interface PortProvider {

    /**
     * @return the server port
     */
    int getPort();

}
