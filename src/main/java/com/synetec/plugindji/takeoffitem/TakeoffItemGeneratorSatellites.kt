/*
 * Turns satellite-count updates into a takeoff checklist item. onSatellites stores the count,
 * derives a pass or fail state from a threshold of six, and calls publish. getTakeoffItem then
 * builds the item's localized text from that stored state and count. initialize adds this
 * generator to the shared register and destroy removes it. Until the first update arrives, the
 * state stays unknown and the item shows the unknown text.
 */
package com.synetec.plugindji.takeoffitem

import android.content.Context
import app.env.AppContextHolder
import com.synetec.datastructs.Satellites
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.plugindji.R
import java.security.InvalidParameterException

class TakeoffItemGeneratorSatellites(
    private val takeoffItemRegister: TakeoffItemRegister
) : TakeoffItemBaseGenerator() {

    private var state: TakeOffItemState = TakeOffItemState.STATE_UNKNOWN
    private var satellites: Int = 0

    override fun getTakeoffItem(): TakeOffItem {
        val context: Context = AppContextHolder.getAppContext()
        val res = context.resources
        // Reads the field once so that the branch taken and the item built both use the same state
        // value.
        val state = this.state
        when (state) {
            TakeOffItemState.STATE_UNKNOWN ->
                return TakeOffItem(
                        ITEM_NAME,
                        state,
                        res.getString(R.string.drone_state_gps_unknown),
                        res.getString(R.string.gps_help)
                )

            // WARNING shares the failed text, although getTakeOffItemState never produces it; the
            // stored count is formatted into the message, e.g. 4 satellites.
            TakeOffItemState.STATE_WARNING,
            TakeOffItemState.STATE_FAILED ->
                return TakeOffItem(
                        ITEM_NAME,
                        state,
                        res.getString(R.string.drone_state_gps_failed, satellites),
                        res.getString(R.string.gps_help)
                )

            // Success carries no help text, unlike the other branches.
            TakeOffItemState.STATE_SUCCEEDED ->
                return TakeOffItem(
                        ITEM_NAME,
                        state,
                        res.getString(R.string.drone_state_gps_succeeded)
                )

            else -> throw InvalidParameterException("Invalid take off state.")
        }
    }

    public override fun initialize() {
        takeoffItemRegister.registerTakeOffItemGenerator(this)
    }

    override fun destroy() {
        takeoffItemRegister.unregisterTakeoffItemGenerators(this)
    }

    /**
     * Count and state are both updated before publish, so a rebuild triggered by it sees matching
     * values.
     */
    override fun onSatellites(satellites: Satellites?) {
        this.satellites = getSatellitesCount(satellites)
        state = getTakeOffItemState(this.satellites)
        publish()
    }

    /**
     * A null report counts as zero satellites, so it yields failed rather than unknown.
     */
    private fun getSatellitesCount(satellites: Satellites?): Int = satellites?.count ?: 0

    /**
     * Threshold is inclusive: 6 satellites gives succeeded, 5 gives failed.
     */
    private fun getTakeOffItemState(satelliteCount: Int) = if (satelliteCount >= MIN_SATELLITES) {
        TakeOffItemState.STATE_SUCCEEDED
    } else {
        TakeOffItemState.STATE_FAILED
    }

    companion object {
        private const val MIN_SATELLITES = 6
        private const val ITEM_NAME = "DJI-Satellites"
    }

}
