/*
 * Marker event with no content for an aborted mission.
 */
package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Event for an aborted mission.
 */
class MissionAbortedEvent : PluginEvent() {


    /**
     * Subscribers tell it apart only by its MISSION_ABORTED type.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.MISSION_ABORTED
}
