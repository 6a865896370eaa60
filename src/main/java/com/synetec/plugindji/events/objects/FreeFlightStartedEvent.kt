/*
 * Marker event with no content for the start of a free flight.
 */
package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Event for a started free flight.
 */
class FreeFlightStartedEvent : PluginEvent() {


    /**
     * Subscribers tell it apart only by its FREE_FLIGHT_STARTED type.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.FREE_FLIGHT_STARTED
}
