/*
 * Event carrying the FlightModeSwitch value that describes a change of the drone's flight mode.
 */
package com.synetec.plugindji.events.objects

import com.synetec.plugindji.dji.wrapper.FlightModeSwitch
import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Generated when the flight mode was switched.
 */
class FlightModeSwitchedEvent(val flightModeSwitch: FlightModeSwitch) : PluginEvent() {


    /**
     * Subscribers to the type-only Flowable get FLIGHT_MODE_SWITCHED but not the FlightModeSwitch
     * itself.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.FLIGHT_MODE_SWITCHED
}
