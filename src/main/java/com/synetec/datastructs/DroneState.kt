/*
 * A plain mutable holder with one nullable var per part of the state, set directly by whoever
 * updates it, with no checks. Two values share a type: home and position are both Position.
 */
package com.synetec.datastructs

import com.synetec.datastructs.mission.WaypointMissionState
import com.synetec.datastructs.states.FlyingStateType

/**
 * Last known value of each part of the drone's state; null until first reported.
 */
class DroneState {
    var attitude: Attitude? = null
    var battery: Battery? = null
    var cameraAttitude: Attitude? = null
    var connectedDrone: ConnectedDrone? = null
    var connectionState: ConnectionState? = null
    var droneStorage: DroneStorage? = null
    var droneStorageLocation: String? = null
    var flyingStateType: FlyingStateType? = null
    var home: Position? = null
    /**
     * Null here means never reported, which is not the same as false.
     */
    var inMission: Boolean? = null
    var position: Position? = null
    var rcBattery: Battery? = null
    var satellites: Satellites? = null
    var velocity: Velocity? = null
    var waypointMissionState: WaypointMissionState? = null
}
