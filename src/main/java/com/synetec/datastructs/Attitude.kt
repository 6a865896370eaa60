package com.synetec.datastructs

/**
 * Yaw, pitch and roll in degrees; each angle carries a flag telling whether it is valid.
 */
data class Attitude @JvmOverloads constructor(
    val yaw: Double,
    val pitch: Double,
    val roll: Double,
    val isYawValid: Boolean = true,
    val isPitchValid: Boolean = true,
    val isRollValid: Boolean = true
)
