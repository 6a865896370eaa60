package com.synetec.datastructs

/** @property count number of GPS satellites in view. */
data class Satellites(val count: Int)
