/*
 * Reports the connected product as an analytics event, recording its model's display name under
 * connected_drone.
 */
package com.synetec.plugindji.telemetry

import com.synetec.coreutils.analytics.AnalyticsEvent
import dji.sdk.base.BaseProduct

class ConnectedDroneEvent(product: BaseProduct) : AnalyticsEvent("plugin_dji_connected_drone") {
    init {
        addParam("connected_drone", getModelName(product))
    }

    private fun getModelName(product: BaseProduct): String {
        // A product whose model is null is recorded as "undefined".
        return product.model?.displayName ?: "undefined"
    }
}
