/*
 * Builds the pre-takeoff check that reports whether the flight mode switch is in the expected
 * position. The switch type comes from the connected product once, at construction, and it picks
 * the FlightModeActions that supply the localized results. onFlightModeSwitch stores each switch
 * update and republishes. getTakeoffItem then reports unknown for an unknown switch type,
 * succeeded when the type matches the current position, and failed otherwise.
 */
package com.synetec.plugindji.takeoffitem

import android.content.res.Resources
import app.env.AppContextHolder
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.plugindji.connection.ConnectionManager
import com.synetec.plugindji.dji.wrapper.FlightModeSwitch
import com.synetec.plugindji.dji.wrapper.FlightModeSwitchType
import com.synetec.plugindji.takeoffitem.flightmode.FlightModeActions
import com.synetec.plugindji.takeoffitem.flightmode.FlightModeFactory

/**
 * Takeoff item for reporting the position of the flight mode switch
 */
class TakeoffItemGeneratorFlightModeSwitch(private val takeoffItemRegister: TakeoffItemRegister,
                                           connectionManager: ConnectionManager) : TakeoffItemBaseGenerator() {

    /**
     * Starts as UNDEFINED until the first switch update arrives.
     */
    private var flightModeSwitch: FlightModeSwitch = FlightModeSwitch.UNDEFINED
    /**
     * Fixed for this instance, so a different connected product needs a new generator.
     */
    private val flightModeSwitchType = FlightModeSwitchType.valueOf(connectionManager.connectedProduct)
    private val flightModeActions: FlightModeActions = FlightModeFactory.getFlightModeActions(flightModeSwitchType)

    override fun getTakeoffItem(): TakeOffItem {
        val appContext = AppContextHolder.getAppContext()
        val resources: Resources = appContext.resources

        return when {
            // An unknown switch type always reports unknown, whatever the switch position.
            FlightModeSwitchType.UNKNOWN == flightModeSwitchType -> flightModeActions.getUnknown(resources)
            flightModeSwitchType.matches(flightModeSwitch) -> flightModeActions.getSucceeded(resources)
            else -> flightModeActions.getFailed(resources)
        }
    }

    /**
     * Only registers with the takeoff register, and switch updates arrive through the
     * onFlightModeSwitch override.
     */
    override fun initialize() {
        takeoffItemRegister.registerTakeOffItemGenerator(this)
    }

    override fun destroy() {
        takeoffItemRegister.unregisterTakeoffItemGenerators(this)
    }

    override fun onFlightModeSwitch(flightModeSwitch: FlightModeSwitch) {
        this.flightModeSwitch = flightModeSwitch
        publish()
    }

    companion object {
        const val ITEM_NAME = "DJI-FlightModeSwitch"
    }

}
