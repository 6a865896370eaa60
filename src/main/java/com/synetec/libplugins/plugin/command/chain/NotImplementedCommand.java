package com.synetec.libplugins.plugin.command.chain;

import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;

/**
 * Sends a NotImplementedMessage on the channel; it needs a channel before execute, or it throws.
 */
public class NotImplementedCommand extends BaseCommand {

    @Override
    public void execute() {
        getReliableChannel().publishResponse(new NotImplementedMessage());
    }
}
