/*
 * Reports a mission plugin event type by enum name; it uses the same mission_event key as
 * FreeFlightEvent but a different event name.
 */
package com.synetec.plugindji.telemetry

import com.synetec.coreutils.analytics.AnalyticsEvent
import com.synetec.plugindji.events.PluginEventType

class MissionEvent(pluginEventType: PluginEventType) :
        AnalyticsEvent("plugin_dji_mission_event") {
    init {
        addParam("mission_event", pluginEventType.name)
    }
}
