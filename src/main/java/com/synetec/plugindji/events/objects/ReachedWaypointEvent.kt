package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Carries the index of a reached waypoint.
 */
class ReachedWaypointEvent(val index: Int) : PluginEvent() {


    /**
     * Type-only subscribers cannot tell which waypoint was reached.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.REACHED_WAYPOINT
}
