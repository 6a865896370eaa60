package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Generated when the connection to a drone has been lost.
 */
class DroneDisconnectedEvent : PluginEvent() {


    /**
     * Has no payload; the type alone identifies this event to subscribers.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.DRONE_DISCONNECTED
}
