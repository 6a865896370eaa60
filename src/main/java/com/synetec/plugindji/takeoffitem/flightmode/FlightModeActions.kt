package com.synetec.plugindji.takeoffitem.flightmode

import android.content.res.Resources
import com.synetec.datastructs.takeoffItem.TakeOffItem

/**
 * The flight mode switch check's item in each of its states, with the texts of one kind of
 * remote controller switch.
 */
interface FlightModeActions {
    /**
     * Resources are passed on each call, so texts are loaded for the current configuration.
     */
    fun getUnknown(resources: Resources): TakeOffItem

    fun getFailed(resources: Resources): TakeOffItem

    fun getSucceeded(resources: Resources): TakeOffItem
}
