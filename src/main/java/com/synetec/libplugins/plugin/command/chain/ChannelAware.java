/*
 * Callback given the channel by andThenChannel once the preceding command returns normally.
 */
package com.synetec.libplugins.plugin.command.chain;

import com.synetec.libplugins.plugin.command.ResponseSink;

public interface ChannelAware {

    public void attachChannel(ResponseSink sink);
}
