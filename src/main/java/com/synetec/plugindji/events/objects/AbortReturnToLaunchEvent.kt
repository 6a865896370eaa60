package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Event for an aborted return to launch.
 */
class AbortReturnToLaunchEvent : PluginEvent() {


    /**
     * Has no payload; the type alone identifies this event to subscribers.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.ABORT_RETURN_TO_LAUNCH
}
