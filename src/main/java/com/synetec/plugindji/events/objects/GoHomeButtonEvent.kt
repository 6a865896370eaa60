/*
 * Event reporting the Go Home button through a single goHome flag.
 */
package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Event for the Go Home button.
 */
class GoHomeButtonEvent(val goHome: Boolean) : PluginEvent() {

    /**
     * The flag is lost on the type-only Flowable.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.GO_HOME_BUTTON
}
