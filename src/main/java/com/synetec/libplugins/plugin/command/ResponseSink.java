package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.protocol.message.ResponseMessage;

/**
 * CommandServer drops responses while it is not running.
 */
public interface ResponseSink {

    /**
     * Send a response back to the app/user
     *
     * @param message the result of the performed operation
     */
    void publishResponse(ResponseMessage message);

}
