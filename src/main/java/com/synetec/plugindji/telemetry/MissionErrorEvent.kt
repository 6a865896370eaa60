/*
 * Reports a mission failure as an analytics event, recording only the throwable's message, which
 * may be null.
 */
package com.synetec.plugindji.telemetry

import com.synetec.coreutils.analytics.AnalyticsEvent

class MissionErrorEvent(error: Throwable) :
        AnalyticsEvent("plugin_dji_mission_error") {
    init {
        addParam("mission_error", error.message)
    }
}
