package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType
import dji.common.flightcontroller.FlightControllerState
import dji.common.flightcontroller.FlightMode

/**
 * Carries the flight state of a drone (whether the motors are turned on and what flight mode
 * it is in).
 */

class DroneFlightStateEvent(flightState: FlightControllerState) : PluginEvent() {
    /**
     * Copied at construction, so the event keeps the values from when it was created rather than
     * tracking the state object.
     */
    val flightMode: FlightMode = flightState.flightMode
    /**
     * Read once here like flightMode, so both values describe the same moment.
     */
    val motorsOn: Boolean = flightState.areMotorsOn()

    /**
     * The type is constant; subscribers needing mode or motors must use getEventFlowable.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.DRONE_FLIGHT_STATE
}
