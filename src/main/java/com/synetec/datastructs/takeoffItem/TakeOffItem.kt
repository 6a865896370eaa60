package com.synetec.datastructs.takeoffItem

/**
 * One line of the take-off checklist.
 * @property help what the user can do about it, or null
 */
data class TakeOffItem @JvmOverloads constructor(
    val id: String,
    val state: TakeOffItemState,
    val message: String,
    val help: String? = null
)
