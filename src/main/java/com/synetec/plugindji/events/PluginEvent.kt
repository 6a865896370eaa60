package com.synetec.plugindji.events

/**
 * Common base class for all events.
 */
abstract class PluginEvent {
    /**
     * The type of the event.
     */
    abstract fun getEventType(): PluginEventType
}
