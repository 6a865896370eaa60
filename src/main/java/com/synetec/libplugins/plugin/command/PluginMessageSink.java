package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.protocol.message.PluginMessage;

/**
 * CommandServer queues these for all subscribers; they are dropped while stopped.
 */
public interface PluginMessageSink extends ResponseSink {

    /**Send a message back to the app/user from plugin*/
    void publishPluginMessage(PluginMessage message);

}
