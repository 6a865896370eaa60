/*
 * Turns drone, mission and plugin events into one flying state and an "inMission" flag, both
 * written to the plugin. initSender subscribes handlers to the event manager's streams. Each
 * handler picks a target state from its event and lastFlyingState, and most of them pass it
 * through sendState. sendState forwards only real changes and then always re-evaluates inMission.
 * inMissionQueued carries a pending flag from mission or free-flight events into the next
 * updateInMission call, which consumes it; destroySender drops every subscription.
 */
package com.synetec.plugindji.flyingstate

import com.synetec.datastructs.mission.Mission
import com.synetec.datastructs.mission.MissionItemType
import com.synetec.datastructs.mission.WaypointMissionItem
import com.synetec.datastructs.states.FlyingStateType
import com.synetec.plugindji.PluginDji
import com.synetec.plugindji.events.PluginEventManager
import com.synetec.plugindji.events.PluginEventType
import com.synetec.plugindji.events.objects.DroneDisconnectedEvent
import com.synetec.plugindji.events.objects.DroneFlightStateEvent
import com.synetec.plugindji.events.objects.DronePositionEvent
import com.synetec.plugindji.events.objects.FlightModeSwitchedEvent
import com.synetec.plugindji.events.objects.GoHomeButtonEvent
import com.synetec.plugindji.events.objects.MissionGeneratedEvent
import com.synetec.plugindji.events.objects.ReachedWaypointEvent

import dji.common.flightcontroller.FlightMode

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import org.slf4j.LoggerFactory

class FlyingStateSender(mPluginEventManager: PluginEventManager, mPluginStateSender: PluginDji) {

    private val mPluginEventManager: PluginEventManager = mPluginEventManager
    private val mPluginStateSender: PluginDji = mPluginStateSender
    private val log = LoggerFactory.getLogger(FlyingStateSender::class.java)
    private val disposable = CompositeDisposable()
    /**
     * Starts at UNKNOWN and changes only inside sendState, so every handler's guard compares
     * against the last state actually written to the plugin.
     */
    private var lastFlyingState = FlyingStateType.UNKNOWN

    /**
     * Pending value for the "inMission" flag.
     * It is consumed (reset to null) by the next call to updateInMission.
     */
    private var inMissionQueued: Boolean? = null

    /**
     * Absolute difference between the mission altitude and the drone altitude.
     */
    private fun getMissionAltitudeDistanceFlowable(): Flowable<Double> {
        // Each generated mission becomes the altitude of its first waypoint item, or 0.0 when it
        // has none.
        val missionAltitudeFlowable = mPluginEventManager.getEventFlowable(MissionGeneratedEvent::class.java)
                .map { missionGeneratedEvent -> getMissionAltitude(missionGeneratedEvent.mission) }
        // combineLatest subscribes to this source straight away, so this side effect runs for
        // every position event from initSender onward, even before any mission exists.
        val droneAltitudeFlowable = mPluginEventManager.getEventFlowable(DronePositionEvent::class.java)
                .map { dronePositionEvent -> dronePositionEvent.position.altitude }
                .doOnNext { droneAltitude -> onDroneReachedAltitude(droneAltitude) }
        // Emits once both sources have emitted, then on each new value from either one; for
        // example, mission 30.0 and drone 29.4 give 0.6.
        return Flowable.combineLatest(missionAltitudeFlowable, droneAltitudeFlowable, BiFunction<Double, Double, Double> {
            missionAltitude, droneAltitude -> kotlin.math.abs(missionAltitude - droneAltitude)
        })
    }

    fun initSender() {
        disposable.add(mPluginEventManager.getEventTypeFlowable()
                .subscribe { pluginEventType -> onPluginEventSent(pluginEventType) })

        disposable.add(mPluginEventManager.getEventFlowable(DroneFlightStateEvent::class.java)
                .subscribe { droneFlightState -> onFlyingStateChange(droneFlightState) })

        disposable.add(mPluginEventManager.getEventFlowable(FlightModeSwitchedEvent::class.java)
                .subscribe { flightModeSwitchedEvent -> onFlightSwitchChange() })

        disposable.add(mPluginEventManager.getEventFlowable(ReachedWaypointEvent::class.java)
                .subscribe { reachedWaypointEvent -> onDroneReachedWaypoint(reachedWaypointEvent) })

        disposable.add(mPluginEventManager.getEventFlowable(DroneDisconnectedEvent::class.java)
                .subscribe { droneDisconnectedEvent -> onDroneDisconnected() })

        disposable.add(mPluginEventManager.getEventFlowable(GoHomeButtonEvent::class.java)
                .filter { goHomeButtonEvent -> goHomeButtonEvent.goHome }
                .subscribe { goHomeButtonEvent -> onGoHomeButtonClicked() })

        // The comparison is strict: a difference of 0.6 passes, but exactly 1.0 does not.
        disposable.add(getMissionAltitudeDistanceFlowable()
                .filter { altitudeDifference -> altitudeDifference < ALTITUDE_TOLERANCE }
                .subscribe { altitudeDifference -> onDroneReachedMissionAltitude(altitudeDifference) })
    }

    private fun onDroneDisconnected() {
        sendState(FlyingStateType.UNKNOWN)
    }

    private fun onPluginEventSent(pluginEventType: PluginEventType) {
        when (pluginEventType) {
            PluginEventType.MISSION_STARTED -> onMissionStarted()
            PluginEventType.FREE_FLIGHT_STARTED -> {
                // The flag is queued before sendState. Otherwise the IN_MANUAL_FLYING rule in
                // updateInMission would reset inMission to false.
                inMissionQueued = true
                sendState(FlyingStateType.IN_MANUAL_FLYING)
            }
            PluginEventType.MISSION_ABORTED -> sendState(FlyingStateType.LOITERING)
            PluginEventType.FREE_FLIGHT_FINISHED -> {
                // No state change happens here, so the queued false is applied directly through
                // updateInMission.
                inMissionQueued = false
                updateInMission(lastFlyingState)
            }
            PluginEventType.ABORT_RETURN_TO_LAUNCH -> sendState(FlyingStateType.IN_MANUAL_FLYING)
            else -> {
            }
        }
    }

    private fun onMissionStarted() {
        inMissionQueued = true
        // When airborne, sendState consumes the queued true. When landed, the state stays LANDED
        // but the flag is set now; TAKING_OFF followed by a mission-altitude match later moves it
        // to GOING_TO_MISSION.
        if (FlyingStateType.LANDED != lastFlyingState) {
            sendState(FlyingStateType.GOING_TO_MISSION)
        } else {
            updateInMission(lastFlyingState)
        }
    }

    /**
     * Flight state reported by the DJI SDK.
     */
    private fun onFlyingStateChange(stateEvent: DroneFlightStateEvent) {
        // Motors off always means LANDED, whatever the flight mode. With motors on, modes other
        // than these three leave the state unchanged.
        if (stateEvent.motorsOn) {
            log.debug("SDK flying state: {}", stateEvent.flightMode)
            when (stateEvent.flightMode) {
                FlightMode.AUTO_TAKEOFF -> sendState(FlyingStateType.TAKING_OFF)
                FlightMode.AUTO_LANDING -> sendState(FlyingStateType.LANDING)
                FlightMode.GO_HOME -> sendState(FlyingStateType.GOING_TO_LAND)
                else -> {
                }
            }
        } else {
            sendState(FlyingStateType.LANDED)
        }
    }

    private fun onDroneReachedWaypoint(waypointEvent: ReachedWaypointEvent) {
        // Index 0 is ignored, so the state becomes IN_WAYPOINT_MISSION only from the waypoint with
        // index 1 onward.
        if (waypointEvent.index > 0) {
            sendState(FlyingStateType.IN_WAYPOINT_MISSION)
        }
    }

    private fun getMissionAltitude(mission: Mission): Double {
        // Only the first waypoint item counts. With 0.0 as the fallback, the distance equals the
        // drone's own altitude.
        for (missionItem in mission.missionItems) {
            if (MissionItemType.MISSION_ITEM_WAYPOINT == missionItem.type) {
                val waypoint = missionItem as WaypointMissionItem
                return waypoint.position.altitude
            }
        }
        return 0.0
    }

    private fun onDroneReachedAltitude(altitude: Double) {
        // Takeoff is detected only from LANDED, with a strict threshold: an altitude of 1.6
        // switches to IN_MANUAL_FLYING, but 1.5 does not.
        if (FlyingStateType.LANDED == lastFlyingState && altitude > REACHED_ALTITUDE_THRESHOLD) {
            log.debug("Drone reached altitude. ( value: {} )", altitude)
            sendState(FlyingStateType.IN_MANUAL_FLYING)
        }
    }

    private fun onFlightSwitchChange() {
        // Ignored while landed, so a mode switch on the ground does not report manual flying.
        if (FlyingStateType.LANDED != lastFlyingState) {
            sendState(FlyingStateType.IN_MANUAL_FLYING)
        }
    }

    private fun onDroneReachedMissionAltitude(distance: Double) {
        // Only a takeoff, not any other state, becomes GOING_TO_MISSION when the mission altitude
        // is reached.
        if (FlyingStateType.TAKING_OFF == lastFlyingState) {
            log.debug("Drone reached first waypoint. ( dist: {} )", distance)
            sendState(FlyingStateType.GOING_TO_MISSION)
        }
    }

    private fun onGoHomeButtonClicked() {
        // Only press events with goHome set reach here, and they override an automatic return or
        // landing.
        if (FlyingStateType.GOING_TO_LAND == lastFlyingState || FlyingStateType.LANDING == lastFlyingState) {
            sendState(FlyingStateType.IN_MANUAL_FLYING)
        }
    }

    private fun sendState(newFlyingState: FlyingStateType) {
        // Setting the same state again is deduplicated, so setFlyingStateType is called only on a
        // change.
        if (lastFlyingState != newFlyingState) {
            log.debug("Flying state: {} -> {}", lastFlyingState, newFlyingState)
            mPluginStateSender.setFlyingStateType(newFlyingState)
            lastFlyingState = newFlyingState
        }

        // This runs even when the state did not change, so any queued inMission value is consumed
        // by every sendState call.
        updateInMission(lastFlyingState)
    }

    /**
     * Updates the "inMission" flag using the current flying state.
     *
     * @param newFlyingState The current flying state (last flying state). State is not changed here.
     */
    private fun updateInMission(newFlyingState: FlyingStateType) {
        var currentInMission = mPluginStateSender.getInMission()
        log.debug("updateInMission({}, {}) for state {}", newFlyingState, inMissionQueued, currentInMission)

        // A queued value wins over the state rule. Otherwise LANDED, LOITERING and
        // IN_MANUAL_FLYING force false, and other states keep the current value; for example, with
        // nothing queued, state LOITERING and current true give false, and setInMission(false) is
        // called.
        var newInMission = inMissionQueued
        if (newInMission == null) {
            when (newFlyingState) {
                FlyingStateType.LANDED -> newInMission = false
                FlyingStateType.LOITERING -> newInMission = false
                FlyingStateType.IN_MANUAL_FLYING -> newInMission = false
                else -> newInMission = currentInMission
            }
        }
        // Cleared on every call, so a queued value applies exactly once.
        inMissionQueued = null

        if (newInMission != currentInMission) {
            // The plugin is written only when the computed value differs from the one it reports.
            mPluginStateSender.setInMission(newInMission ?: false)
        }
    }

    fun destroySender() {
        // clear disposes all subscriptions but leaves the container usable, so initSender can
        // subscribe again afterwards.
        disposable.clear()
    }

    companion object {
        /**
         * Both constants are used only with strict less-than and greater-than comparisons against
         * altitude values.
         */
        private val ALTITUDE_TOLERANCE = 1.0
        private val REACHED_ALTITUDE_THRESHOLD = 1.5
    }
}
