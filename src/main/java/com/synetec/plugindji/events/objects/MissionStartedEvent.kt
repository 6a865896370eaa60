/*
 * Marker event with no content for a started mission.
 */
package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Event for a started mission.
 */
class MissionStartedEvent : PluginEvent() {


    /**
     * Subscribers tell it apart only by its MISSION_STARTED type.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.MISSION_STARTED
}
