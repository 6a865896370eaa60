/*
 * Reports a camera failure as an analytics event, recording only the throwable's message, which
 * may be null.
 */
package com.synetec.plugindji.telemetry

import com.synetec.coreutils.analytics.AnalyticsEvent

class CameraErrorEvent(error: Throwable) :
        AnalyticsEvent("plugin_dji_camera_error") {
    init {
        addParam("camera_error", error.message)
    }
}
