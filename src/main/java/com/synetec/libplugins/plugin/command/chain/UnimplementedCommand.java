package com.synetec.libplugins.plugin.command.chain;

import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;

/**
 * Behaves exactly like NotImplementedCommand and needs a channel before execute.
 */
public class UnimplementedCommand extends BaseCommand {

    @Override
    public void execute() {
        getReliableChannel().publishResponse(new NotImplementedMessage());
    }
}
