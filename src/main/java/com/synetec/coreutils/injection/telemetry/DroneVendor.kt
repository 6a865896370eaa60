package com.synetec.coreutils.injection.telemetry

/**
 * A drone maker, named as in the drones asset's vendorName.
 */
enum class DroneVendor(private val vendorName: String) {
    /**
     * vendor() returns this string, not the constant name, so the two can differ.
     */
    DJI("DJI");

    fun vendor(): String = vendorName
}
