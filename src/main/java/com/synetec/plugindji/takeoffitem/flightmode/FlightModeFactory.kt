/*
 * Maps the drone's flight-mode switch type to the object that builds its takeoff items. MAVIC2
 * reuses the Spark variant, and any type not listed falls back to FAP.
 */
package com.synetec.plugindji.takeoffitem.flightmode

import com.synetec.plugindji.dji.wrapper.FlightModeSwitchType

object FlightModeFactory {

    /**
     * Returns a new instance on every call.
     */
    fun getFlightModeActions(flightModeSwitchType: FlightModeSwitchType): FlightModeActions {
        return when (flightModeSwitchType) {
            FlightModeSwitchType.FAP -> FlightModeFAPSwitch()
            FlightModeSwitchType.PSA -> FlightModePSASwitch()
            FlightModeSwitchType.S1 -> FlightModeS1Switch()
            FlightModeSwitchType.MAVIC -> FlightModeMavicSwitch()
            FlightModeSwitchType.SPARK -> FlightModeSparkSwitch()
            FlightModeSwitchType.MAVIC2 -> FlightModeSparkSwitch() // Mavic 2 is handled like the Spark switch
            else -> FlightModeFAPSwitch()
        }
    }
}
