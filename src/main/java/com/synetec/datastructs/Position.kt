package com.synetec.datastructs

/**
 * A geographic position in degrees, altitude in metres relative to the take-off point.
 * @property aslReference height above sea level of the altitude reference; added to altitude to
 * give an absolute altitude. No source reports it, so it stays 0.0 unless given.
 */
data class Position @JvmOverloads constructor(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val aslReference: Double = 0.0
)
