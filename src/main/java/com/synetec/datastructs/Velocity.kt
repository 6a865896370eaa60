package com.synetec.datastructs

import kotlin.math.sqrt

/**
 * Velocity components in m/s; speed is the norm of the three.
 */
data class Velocity(val vx: Float, val vy: Float, val vz: Float) {
    /**
     * Computed on every read, not stored; for (3, 4, 0) it is 5.
     */
    val speed: Float
        get() = sqrt(vx * vx + vy * vy + vz * vz)
}
