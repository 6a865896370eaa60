package com.synetec.plugindji.takeoffitem

import com.synetec.datastructs.Position
import com.synetec.datastructs.Satellites
import com.synetec.libplugins.plugin.takeoffitem.TakeOffItemGenerator
import com.synetec.plugindji.dji.wrapper.FlightModeSwitch
import dji.common.camera.StorageState
import dji.common.camera.SystemState

/**
 * A DJI take-off item generator: the register calls the hooks below with the drone's state; each
 * generator overrides those it needs.
 */
abstract class TakeoffItemBaseGenerator : TakeOffItemGenerator() {

    /**
     * The publisher the mission listener was registered with: the base publisher unlinks the
     * generator before destroying it, so it is kept here for the unregistering.
     */
    private var missionPublisher: TakeoffItemDjiPublisher? = null

    /** Null while no storage state has arrived for the active storage. */
    open fun onStorageStateUpdated(storageState: StorageState?) {}

    /**
     * Unlike the other hooks, this state is never null.
     */
    open fun onCameraSystemStateUpdated(cameraSystemState: SystemState) {}

    open fun onHomePosition(homePosition: Position?) {}

    open fun onSatellites(satellites: Satellites?) {}

    open fun onFlightModeSwitch(flightModeSwitch: FlightModeSwitch) {}

    protected fun registerOnMissionSetListener(listener: TakeoffItemDjiPublisher.MissionSetListener) {
        // If the publisher is not a TakeoffItemDjiPublisher, the field becomes null and nothing is
        // registered. A second call replaces the kept publisher without unregistering from the
        // earlier one.
        missionPublisher = takeoffItemPublisher as? TakeoffItemDjiPublisher
        missionPublisher?.registerOnMissionSetListener(listener)
    }

    protected fun unregisterOnMissionSetListener(listener: TakeoffItemDjiPublisher.MissionSetListener) {
        // Does nothing if no DJI publisher was kept. Clearing the field makes a repeated call a
        // no-op.
        missionPublisher?.unregisterOnMissionSetListener(listener)
        missionPublisher = null
    }
}
