package com.synetec.datastructs.takeoffItem

/**
 * List of objects to be used with the Takeoff & Landing feature.
 * @param list values for the list.
 */
class TakeOffItemList(list: List<TakeOffItem>) {

    val list: ArrayList<TakeOffItem> = ArrayList()

    init {
        // Copies the elements, so later changes to the caller's list do not show up here.
        this.list.addAll(list)
    }
}
