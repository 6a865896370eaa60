/*
 * Builds the take-off checklist item for the flight-mode switch check in one of three outcomes:
 * failed, succeeded or unknown. Each item uses the same identifier string, and its texts are
 * resolved from the Resources passed in. Failed and unknown carry S1 switch help text, and
 * succeeded carries none.
 */
package com.synetec.plugindji.takeoffitem.flightmode

import android.content.res.Resources
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.plugindji.R

class FlightModeS1Switch : FlightModeActions {
    /**
     * Inside with(resources) and resources.run, getString resolves against the passed Resources,
     * so both forms behave the same in these three methods.
     */
    override fun getFailed(resources: Resources) = with(resources) {
        TakeOffItem(
                "DJI-FlightModeSwitch",
                TakeOffItemState.STATE_FAILED,
                message = getString(R.string.drone_state_s1_switch_failed),
                help = getString(R.string.s1_switch_help))
    }

    override fun getSucceeded(resources: Resources) = resources.run {
        TakeOffItem(
                "DJI-FlightModeSwitch",
                TakeOffItemState.STATE_SUCCEEDED,
                message = getString(R.string.drone_state_s1_switch_succeeded))
    }

    override fun getUnknown(resources: Resources) = resources.run {
        TakeOffItem(
                "DJI-FlightModeSwitch",
                TakeOffItemState.STATE_UNKNOWN,
                message = getString(R.string.drone_state_s1_switch_unknown),
                help = getString(R.string.s1_switch_help))
    }
}
