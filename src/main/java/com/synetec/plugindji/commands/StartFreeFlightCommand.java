/*
 * Signals the start of free flight by emitting FreeFlightStartedEvent on the plugin event bus,
 * without talking to the aircraft or the SDK.
 */
package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.FreeFlightStartedEvent;

public class StartFreeFlightCommand extends BaseCommand {

    private final PluginEventManager eventBus;

    public StartFreeFlightCommand(PluginEventManager eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void execute() {
        eventBus.emit(new FreeFlightStartedEvent());
    }
}
