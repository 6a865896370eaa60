package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.FreeFlightStartedEvent;

/**
 * Announces the start of free flight to internal subscribers.
 */
public class EventEmitterCommand extends BaseCommand {

    private final PluginEventManager eventBus;

    public EventEmitterCommand(PluginEventManager eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void execute() {
        eventBus.emit(new FreeFlightStartedEvent());
    }
}
