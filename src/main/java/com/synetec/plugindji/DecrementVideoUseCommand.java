/*
 * Releases one video use: it lowers the factory's count and runs a video disable command once the
 * count is zero or below. For example, 2→1 keeps the video on and 1→0 disables it.
 */
package com.synetec.plugindji;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.commands.VideoDisableCommand;

class DecrementVideoUseCommand extends BaseCommand {

    final CommandFactory factory;

    DecrementVideoUseCommand(final CommandFactory factory) {
        this.factory = factory;
    }

    @Override
    public void execute() {
        factory.videoUseCount--;
        if (factory.videoUseCount <= 0) {
            new VideoDisableCommand(factory.getVideoController()).execute();
        } else {
            PluginDJIService.LOG.trace("Video still in use; not disabling.");
        }
    }
}
