/*
 * Builds the plugin_dji_activation_state analytics event, recording the given activation state
 * under activation_state.
 */
package com.synetec.plugindji.telemetry

import com.synetec.coreutils.analytics.AnalyticsEvent

class ActivationStateEvent(activationState: String) : AnalyticsEvent("plugin_dji_activation_state") {
    init {
        addParam("activation_state", activationState)
    }
}
