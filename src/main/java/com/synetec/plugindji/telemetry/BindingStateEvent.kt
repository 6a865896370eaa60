/*
 * Builds the plugin_dji_binding_state analytics event, recording the given binding state under
 * binding_state.
 */
package com.synetec.plugindji.telemetry

import com.synetec.coreutils.analytics.AnalyticsEvent

class BindingStateEvent(bindingState: String) : AnalyticsEvent("plugin_dji_binding_state") {
    init {
        addParam("binding_state", bindingState)
    }
}
