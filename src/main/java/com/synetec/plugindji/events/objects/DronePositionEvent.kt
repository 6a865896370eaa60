/*
 * Event that carries a drone's new Position to subscribers filtering for this class.
 */
package com.synetec.plugindji.events.objects

import com.synetec.datastructs.Position
import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Gives the new position of the drone.
 */
class DronePositionEvent(val position: Position) : PluginEvent() {


    /**
     * Maps to DRONE_POSITION on the type-only Flowable, which drops the position.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.DRONE_POSITION
}
