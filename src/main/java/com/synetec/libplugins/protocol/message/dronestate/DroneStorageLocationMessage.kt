/*
 * Carries a drone storage location string as a DRONE_STORAGE_LOCATION drone-state message.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * The constructor does no validation, so any string, including an empty one, is accepted.
 */
data class DroneStorageLocationMessage(val droneStorageLocation: String) :
  DroneStateMessage(MessageType.DRONE_STORAGE_LOCATION), Consumable
