/*
 * Produces the failed, succeeded and unknown checklist items for the flight-mode switch check,
 * with the same identifier and item shape as the S1 variant. Only the string resources differ: the
 * GPS switch messages and help. Help text is attached only when the check failed or is unknown.
 */
package com.synetec.plugindji.takeoffitem.flightmode

import android.content.res.Resources
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.plugindji.R

class FlightModeSparkSwitch : FlightModeActions {
    /**
     * The failed item pairs the GPS failure message with help text that the succeeded item leaves
     * out.
     */
    override fun getFailed(resources: Resources) = with(resources) {
        TakeOffItem(
                "DJI-FlightModeSwitch",
                TakeOffItemState.STATE_FAILED,
                message = getString(R.string.drone_state_gps_switch_failed),
                help = getString(R.string.gps_switch_help))
    }

    override fun getSucceeded(resources: Resources) = resources.run {
        TakeOffItem(
                "DJI-FlightModeSwitch",
                TakeOffItemState.STATE_SUCCEEDED,
                message = getString(R.string.drone_state_gps_switch_succeeded))
    }

    override fun getUnknown(resources: Resources) = resources.run {
        TakeOffItem(
                "DJI-FlightModeSwitch",
                TakeOffItemState.STATE_UNKNOWN,
                message = getString(R.string.drone_state_gps_switch_unknown),
                help = getString(R.string.gps_switch_help))
    }
}
