/*
 * Command that, when executed, asks the connection manager shared through the factory's service to
 * disconnect.
 */
package com.synetec.plugindji;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;

class DisconnectCommand extends BaseCommand {

    final CommandFactory factory;

    DisconnectCommand(final CommandFactory factory) {
        this.factory = factory;
    }

    @Override
    public void execute() {
        factory.service.connectionManager.disconnect();
    }
}
