/*
 * Reports a free-flight plugin event type as an analytics event, recorded by its enum name under
 * mission_event.
 */
package com.synetec.plugindji.telemetry

import com.synetec.coreutils.analytics.AnalyticsEvent
import com.synetec.plugindji.events.PluginEventType

class FreeFlightEvent(pluginEventType: PluginEventType) :
        AnalyticsEvent("plugin_dji_free_flight_event") {
    init {
        addParam("mission_event", pluginEventType.name)
    }
}
