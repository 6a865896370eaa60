/*
 * Carries an updated vendor logging status as a drone state message typed
 * VENDOR_LOGGING_STATUS_UPDATED and marked Consumable.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.drone.VendorLoggingStatus
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * As a data class, equality and hashing depend only on status.
 */
data class VendorLoggingStatusUpdatedMessage (
    val status: VendorLoggingStatus
) : DroneStateMessage(MessageType.VENDOR_LOGGING_STATUS_UPDATED), Consumable
