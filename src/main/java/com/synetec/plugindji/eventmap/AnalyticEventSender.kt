/*
 * Listens to plugin events and forwards selected ones to Firebase Analytics as telemetry events.
 * initSender subscribes to several event streams, and each handler turns one plugin event into one
 * or two analytics events and sends them through the shared channel. Every subscription goes into
 * one CompositeDisposable, so destroySender ends them all at once. In RxJava a disposed
 * CompositeDisposable disposes anything added to it later, so calling initSender after
 * destroySender starts no new listeners.
 */
package com.synetec.plugindji.eventmap

import com.google.firebase.analytics.FirebaseAnalytics
import com.synetec.coreutils.analytics.AnalyticsChannel
import com.synetec.coreutils.analytics.FirebaseAnalyticsChannel
import com.synetec.plugindji.events.PluginEventManager
import com.synetec.plugindji.events.PluginEventType
import com.synetec.plugindji.events.objects.CameraErrorEvent
import com.synetec.plugindji.events.objects.DroneConnectedEvent
import com.synetec.plugindji.events.objects.DroneRegisteredEvent
import com.synetec.plugindji.events.objects.MissionErrorEvent
import com.synetec.plugindji.telemetry.ActivationStateEvent
import com.synetec.plugindji.telemetry.BindingStateEvent
import com.synetec.plugindji.telemetry.CameraErrorEvent as CameraErrorEvent2
import com.synetec.plugindji.telemetry.ConnectedDroneEvent
import com.synetec.plugindji.telemetry.FreeFlightEvent
import com.synetec.plugindji.telemetry.MissionErrorEvent as MissionErrorAnalyticsEvent
import com.synetec.plugindji.telemetry.MissionEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Predicate

class AnalyticEventSender(
        val pluginEventManager:  PluginEventManager,
        val firebaseAnalytics:  FirebaseAnalytics
) {
    // Firebase channel
    private val analyticsChannel: AnalyticsChannel = FirebaseAnalyticsChannel(firebaseAnalytics)

    /**
     * Holds every subscription made by initSender. Calling initSender twice adds a second set, and
     * then each event is sent twice.
     */
    private val disposable = CompositeDisposable()

    /**
     * Disposes all event subscriptions
     */
    fun destroySender(){
        disposable.dispose()
    }

    /**
     * Init event sender and start listening to app events
     */
    fun initSender(){
        disposable.add(pluginEventManager.getEventFlowable(DroneConnectedEvent::class.java).subscribe { sendConnectedEvent(it)})
        disposable.add(pluginEventManager.getEventFlowable(DroneRegisteredEvent::class.java).subscribe { sendRegisteredEvent(it)})

        // Mission and free-flight lifecycle changes arrive on this stream as bare event types, and
        // dispatchPluginEvent picks the analytics event to send.
        disposable.add(pluginEventManager.getEventTypeFlowable().subscribe { dispatchPluginEvent(it)})
        disposable.add(pluginEventManager.getEventFlowable(MissionErrorEvent::class.java).subscribe { sendMissionError(it)})
        // Only camera errors that pass CameraErrorFilter, those of type STOP_INTERVAL_TRIGGERING,
        // are reported. All other camera errors are dropped here.
        disposable.add(pluginEventManager.getEventFlowable(CameraErrorEvent::class.java)
                .filter (CameraErrorFilter)
                .subscribe{ sendCameraError(it)}
        )
    }

    /**
     * True for the four waypoint mission lifecycle types. None of them overlap with the
     * free-flight types.
     */
    private fun isWaypointMission(type: PluginEventType):Boolean =
            when(type){
                PluginEventType.MISSION_GENERATED,PluginEventType.MISSION_STARTED,PluginEventType.MISSION_FINISHED,PluginEventType.MISSION_ABORTED->true
                else-> false
            }

    /**
     * Since the two type sets are disjoint, a type sends at most one event. For example,
     * MISSION_ABORTED sends only a MissionEvent, FREE_FLIGHT_STARTED sends only a FreeFlightEvent,
     * and any other type sends nothing.
     */
    private fun dispatchPluginEvent(type:PluginEventType){
        if (isWaypointMission(type)) analyticsChannel.send(MissionEvent(type))
        if (isFreeFlightMission(type)) analyticsChannel.send(FreeFlightEvent(type))
    }

    private fun sendConnectedEvent(event: DroneConnectedEvent){
        analyticsChannel.send(ConnectedDroneEvent(event.product))
    }
    /**
     * One registration produces two analytics events, binding state first and then activation
     * state. Each carries its enum constant's name as a string.
     */
    private fun sendRegisteredEvent(event: DroneRegisteredEvent){
        analyticsChannel.send(BindingStateEvent(event.bindingState.name))
        analyticsChannel.send(ActivationStateEvent(event.activationState.name))
    }

    private fun isFreeFlightMission(type:PluginEventType):Boolean =
        when(type){
            PluginEventType.FREE_FLIGHT_STARTED, PluginEventType.FREE_FLIGHT_FINISHED -> true
            else-> false
        }

    private fun sendMissionError(event:MissionErrorEvent){
        analyticsChannel.send(MissionErrorAnalyticsEvent(event.error))
    }

    private fun sendCameraError(event:CameraErrorEvent){
        analyticsChannel.send(CameraErrorEvent2(event.error))
    }

    /**
     * A stateless singleton predicate, so one instance serves every subscription.
     */
    private object CameraErrorFilter: Predicate<CameraErrorEvent> {
        override fun test(it: CameraErrorEvent): Boolean {
            return CameraErrorEvent.CameraErrorType.STOP_INTERVAL_TRIGGERING == it.cameraErrorType
        }
    }

}
