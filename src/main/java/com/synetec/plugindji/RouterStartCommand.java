package com.synetec.plugindji;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;

class RouterStartCommand extends BaseCommand {

    final CommandFactory factory;

    RouterStartCommand(final CommandFactory factory) {
        this.factory = factory;
    }

    @Override
    public void execute() {
        factory.service.commandRouter.connect();
    }
}
