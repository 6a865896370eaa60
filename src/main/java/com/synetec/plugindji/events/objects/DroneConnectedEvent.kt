/*
 * Event that hands subscribers the connected BaseProduct when a drone connects.
 */
package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType
import dji.sdk.base.BaseProduct

/**
 * Generated when a drone has been connected.
 */
class DroneConnectedEvent(val product: BaseProduct) : PluginEvent() {


    /**
     * Subscribers to the type Flowable see only DRONE_CONNECTED, not the product.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.DRONE_CONNECTED
}
