/*
 * Supplies the takeoff items for the PSA flight-mode switch using the PSA strings. Unknown and
 * failed pair a status text with the PSA help text, while succeeded has status only. Its item name
 * matches the other variants, so which class the factory returns changes only the wording, never
 * the entry's identity.
 */
package com.synetec.plugindji.takeoffitem.flightmode

import android.content.res.Resources
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.plugindji.R

class FlightModePSASwitch : FlightModeActions {
    override fun getUnknown(resources: Resources) = TakeOffItem(
            "DJI-FlightModeSwitch",
            TakeOffItemState.STATE_UNKNOWN,
            resources.getString(R.string.drone_state_psa_switch_unknown),
            resources.getString(R.string.psa_switch_help)
    )

    override fun getFailed(resources: Resources) = TakeOffItem(
            "DJI-FlightModeSwitch",
            TakeOffItemState.STATE_FAILED,
            resources.getString(R.string.drone_state_psa_switch_failed),
            resources.getString(R.string.psa_switch_help)
    )

    /**
     * Unlike the unknown and failed items, this one has no help text.
     */
    override fun getSucceeded(resources: Resources) = TakeOffItem(
            "DJI-FlightModeSwitch",
            TakeOffItemState.STATE_SUCCEEDED,
            resources.getString(R.string.drone_state_psa_switch_succeeded)
    )
}
