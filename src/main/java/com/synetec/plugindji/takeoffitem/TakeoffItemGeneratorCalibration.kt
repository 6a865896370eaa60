/*
 * Reports whether the connected aircraft's compass is calibrated as one take-off checklist item.
 * initialize reads the compass once, stores the result as a state and publishes it. getTakeoffItem
 * turns that state into an item with localized text, adding help text whenever the result is not a
 * success. The state is not re-read later, so a calibration done afterwards shows only after
 * initialize runs again.
 */
package com.synetec.plugindji.takeoffitem

import android.content.Context
import app.env.AppContextHolder
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.plugindji.R
import com.synetec.plugindji.connection.ConnectionManager
import dji.sdk.products.Aircraft

class TakeoffItemGeneratorCalibration(
    private val connectionManager: ConnectionManager
) : TakeoffItemBaseGenerator() {
    /**
     * Stays unknown until initialize has run.
     */
    private var state = TakeOffItemState.STATE_UNKNOWN
    private val isCompassCalibrated: Boolean
        get() {
            val productInstance = connectionManager.connectedProduct
            // A product that is not an Aircraft, or none, has no compass to check: not calibrated.
            val aircraft = productInstance as? Aircraft ?: return false
            // A missing flight controller or compass counts as not calibrated, which leads to a
            // warning rather than an unknown state.
            if (aircraft.flightController == null) return false
            if (aircraft.flightController.compass == null) return false
            // A compass that reports an error is treated as needing calibration.
            val compassHasError = aircraft.flightController.compass.hasError()
            return !compassHasError
        }

    override fun initialize() {
        // Only succeeded or warning are set here, so failed is never reached through initialize.
        state = if (isCompassCalibrated) {
            TakeOffItemState.STATE_SUCCEEDED
        } else {
            TakeOffItemState.STATE_WARNING
        }
        publish()
    }

    override fun destroy() {
        // Nothing to destroy
    }

    override fun getTakeoffItem(): TakeOffItem {

            // Resources are looked up from the application context on each call, so the text
            // follows the current locale.
            val context: Context = AppContextHolder.getAppContext()
            val resources = context.resources
            return when (state) {
                TakeOffItemState.STATE_SUCCEEDED -> TakeOffItem(
                    ITEM_NAME,
                    state,
                    resources.getString(R.string.drone_calibration_is_ok)
                )

                // Warning and failed share one message and both carry the help text.
                TakeOffItemState.STATE_WARNING, TakeOffItemState.STATE_FAILED -> TakeOffItem(
                    ITEM_NAME,
                    state,
                    resources.getString(R.string.drone_calibration_is_required),
                    resources.getString(R.string.drone_calibration_help)
                )

                // Unknown, the state before initialize, gets its own message plus the same help
                // text.
                TakeOffItemState.STATE_UNKNOWN -> TakeOffItem(
                    ITEM_NAME,
                    state,
                    resources.getString(R.string.drone_calibration_is_unknown),
                    resources.getString(R.string.drone_calibration_help)
                )

                else -> TakeOffItem(
                    ITEM_NAME,
                    state,
                    resources.getString(R.string.drone_calibration_is_unknown),
                    resources.getString(R.string.drone_calibration_help)
                )
            }
        }

    companion object {
        const val ITEM_NAME = "DJI-Calibration"
    }
}
