package com.synetec.plugindji;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;

class StopVideoCommand extends BaseCommand {

    final CommandFactory factory;

    StopVideoCommand(final CommandFactory factory) {
        this.factory = factory;
    }

    @Override
    public void execute() {
        if (factory.service.videoSession != null) {
            factory.service.videoSession.abortDownload();
        }
    }
}
