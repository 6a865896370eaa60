package com.synetec.datastructs

/** @property batteryLevel remaining charge in percent. */
data class Battery(val batteryLevel: Int)
