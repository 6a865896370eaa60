/*
 * Adds one user to the factory's shared video count, which DecrementVideoUseCommand lowers; enable
 * paths run it after setting the resolution.
 */
package com.synetec.plugindji;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;

class IncrementVideoUseCommand extends BaseCommand {

    final CommandFactory factory;

    IncrementVideoUseCommand(final CommandFactory factory) {
        this.factory = factory;
    }

    @Override
    public void execute() {
        PluginDJIService.LOG.trace("Video use count incremented.");
        factory.videoUseCount++;
    }
}
