package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Carries an error that occurred for the mission.
 */
class MissionErrorEvent(val error: Throwable) : PluginEvent() {



    /**
     * Type-only subscribers are notified but cannot read the error.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.MISSION_ERROR
}
