/*
 * Reports whether the drone has a home position as a take-off check. Each onHomePosition call sets
 * the state from whether the position is null and then publishes it, and until the first call the
 * state stays UNKNOWN. getTakeoffItem turns the state into a named item with localized text and
 * help. initialize and destroy add the generator to the register and remove it, and unlike the
 * distance check it listens for no mission.
 */
package com.synetec.plugindji.takeoffitem

import app.env.AppContextHolder
import com.synetec.datastructs.Position
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.plugindji.R
import java.security.InvalidParameterException

class TakeoffItemGeneratorHomeSet(private val takeoffItemRegister: TakeoffItemRegister) :
        TakeoffItemBaseGenerator() {

    private var state: TakeOffItemState = TakeOffItemState.STATE_UNKNOWN

    companion object {
        private const val ITEM_NAME = "DJI-HomeSet"
    }

    override fun onHomePosition(homePosition: Position?) {
        // Only the presence of a position matters, so a null position gives WARNING even after a
        // home point was set earlier.
        state = if (homePosition != null) {
            TakeOffItemState.STATE_SUCCEEDED
        } else {
            TakeOffItemState.STATE_WARNING
        }
        publish()
    }

    override fun initialize() {
        takeoffItemRegister.registerTakeOffItemGenerator(this)
    }

    override fun destroy() {
        takeoffItemRegister.unregisterTakeoffItemGenerators(this)
    }

    override fun getTakeoffItem(): TakeOffItem {
        val resources = AppContextHolder.getAppContext().resources
        return when (state) {
            TakeOffItemState.STATE_SUCCEEDED -> {
                TakeOffItem(ITEM_NAME, state, resources.getString(
                        R.string.drone_state_homepoint_succeeded))
            }
            TakeOffItemState.STATE_WARNING, TakeOffItemState.STATE_FAILED -> {
                TakeOffItem(ITEM_NAME, state, resources.getString(
                        R.string.drone_state_homepoint_failed),
                        resources.getString(R.string.home_point_help))
            }
            TakeOffItemState.STATE_UNKNOWN -> {
                TakeOffItem(ITEM_NAME, state, resources.getString(
                        R.string.drone_state_homepoint_unknown),
                        resources.getString(R.string.home_point_help))
            }
            else -> {
                // This class only ever assigns SUCCEEDED, WARNING or UNKNOWN, so the throw is
                // reached only if state holds some other value.
                throw InvalidParameterException("Invalid take off state.")
            }
        }
    }
}
