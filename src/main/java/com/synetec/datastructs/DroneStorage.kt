package com.synetec.datastructs

/**
 * State of the drone's storage (SD card): whether it can be written, the free space, and the error.
 */
data class DroneStorage(
    val availability: Availability,
    val availableStorageMB: Int,
    val errorDescriptor: ErrorDescriptor
) {
    /**
     * FULL is a state of its own and is not inferred here from availableStorageMB.
     */
    enum class Availability { READY, NOT_AVAILABLE, ERROR, FULL }
}
