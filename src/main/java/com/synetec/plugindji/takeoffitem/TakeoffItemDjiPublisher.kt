/*
 * Publishes DJI take-off checklist items and keeps the current mission for interested listeners.
 * When publishing begins, the base publisher is started first and the register then re-broadcasts
 * its items. Which generators are built depends on whether a product is connected and on the
 * mission mode. Mission listeners are told the stored mission as soon as they register and again
 * on every later setMission call.
 */
package com.synetec.plugindji.takeoffitem

import com.synetec.datastructs.MissionMode
import com.synetec.datastructs.mission.Mission
import com.synetec.libplugins.plugin.command.ResponseSink
import com.synetec.libplugins.plugin.takeoffitem.TakeOffItemGenerator
import com.synetec.libplugins.plugin.takeoffitem.TakeOffItemPublisher
import com.synetec.libplugins.plugin.utils.MessageDispatcher
import com.synetec.plugindji.connection.ConnectionManager
import java.util.concurrent.CopyOnWriteArrayList

class TakeoffItemDjiPublisher(
    reliableChannel: ResponseSink,
    internalMessageDispatcher: MessageDispatcher,
    private val connectionManager: ConnectionManager,
    private val takeoffItemRegister: TakeoffItemRegister
) :
    TakeOffItemPublisher(reliableChannel, internalMessageDispatcher) {

    /**
     * Stays null until setMission is called, so a listener registered before then receives null.
     */
    private var mission: Mission? = null

    /**
     * A copy-on-write list lets setMission loop over a snapshot while listeners are added or
     * removed, even from inside a callback, without a ConcurrentModificationException.
     */
    private val missionSetListeners = CopyOnWriteArrayList<MissionSetListener>()

    override fun beginPublishingTakeoffItems(reliableChannel: ResponseSink) {
        super.beginPublishingTakeoffItems(reliableChannel)
        // Re-sends items the register already holds, so a new publishing session starts with the
        // current values rather than waiting for the next change.
        takeoffItemRegister.broadcastTakeoffItems()
    }

    override fun createTakeoffItemGenerators(missionMode: MissionMode): MutableList<TakeOffItemGenerator> {
        val generators = CopyOnWriteArrayList<TakeOffItemGenerator>()

        // With no connection the list stays empty and no take-off items are generated at all.
        if (connectionManager.isConnected) {
            generators.add(TakeoffItemGeneratorCamera(takeoffItemRegister, connectionManager))
            generators.add(TakeoffItemGeneratorDroneStorageState(takeoffItemRegister))
            generators.add(TakeoffItemGeneratorCalibration(connectionManager))
            generators.add(TakeoffItemGeneratorSatellites(takeoffItemRegister))
            generators.add(TakeoffItemGeneratorHomeSet(takeoffItemRegister))
            // Only waypoint missions add the flight-mode-switch and home-distance checks; any
            // other mode yields five generators.
            if (missionMode == MissionMode.WAYPOINT) {
                generators.add(
                    TakeoffItemGeneratorFlightModeSwitch(takeoffItemRegister, connectionManager)
                )
                generators.add(TakeoffItemGeneratorHomeDistance(takeoffItemRegister))
            }
        }
        return generators
    }

    fun registerOnMissionSetListener(listener: MissionSetListener) {
        missionSetListeners.add(listener)
        // The new listener gets the current mission at once, which may be null.
        listener.onMissionSet(mission)
    }

    fun unregisterOnMissionSetListener(listener: MissionSetListener) {
        missionSetListeners.remove(listener)
    }

    fun setMission(mission: Mission) {
        this.mission = mission
        for (listener in missionSetListeners) {
            listener.onMissionSet(mission)
        }
    }

    interface MissionSetListener {
        fun onMissionSet(mission: Mission?)
    }
}
