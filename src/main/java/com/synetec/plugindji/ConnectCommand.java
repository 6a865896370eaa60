/*
 * Command that, when executed, asks the connection manager shared through the factory's service to
 * connect.
 */
package com.synetec.plugindji;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;

class ConnectCommand extends BaseCommand {

    final CommandFactory factory;

    ConnectCommand(final CommandFactory factory) {
        this.factory = factory;
    }

    @Override
    public void execute() {
        factory.service.connectionManager.connect();
    }
}
