/*
 * Marker event with no content for the end of a free flight.
 */
package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Event for a finished free flight.
 */
class FreeFlightFinishedEvent : PluginEvent() {


    /**
     * Subscribers tell it apart only by its FREE_FLIGHT_FINISHED type.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.FREE_FLIGHT_FINISHED
}
