package com.synetec.plugindji;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;

class RouterStopCommand extends BaseCommand {

    final CommandFactory factory;

    RouterStopCommand(final CommandFactory factory) {
        this.factory = factory;
    }

    @Override
    public void execute() {
        factory.service.commandRouter.disconnect();
    }
}
