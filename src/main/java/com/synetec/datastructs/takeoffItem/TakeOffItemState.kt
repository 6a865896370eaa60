/*
 * The five states a TakeOffItem checklist line can be in.
 */
package com.synetec.datastructs.takeoffItem

enum class TakeOffItemState { STATE_UNKNOWN, STATE_IN_PROGRESS, STATE_SUCCEEDED, STATE_WARNING, STATE_FAILED }
