package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType
import dji.common.realname.AircraftBindingState
import dji.common.realname.AppActivationState

/**
 * Carries the binding and activation state of a registered drone.
 */
class DroneRegisteredEvent(val bindingState: AircraftBindingState, val activationState: AppActivationState) : PluginEvent() {


    /**
     * Both states travel together in one event, so subscribers always receive a matching binding
     * and activation pair.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.DRONE_REGISTERED


}
