/*
 * Command that aborts the picture download currently stored on the service, if one exists;
 * enableVideo runs it before adding a video user.
 */
package com.synetec.plugindji;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;

class AbortDownloadCommand extends BaseCommand {

    final CommandFactory factory;

    AbortDownloadCommand(final CommandFactory factory) {
        this.factory = factory;
    }

    @Override
    public void execute() {
        if (factory.service.pictureDownload != null) {
            factory.service.pictureDownload.abortDownload();
        }
    }
}
