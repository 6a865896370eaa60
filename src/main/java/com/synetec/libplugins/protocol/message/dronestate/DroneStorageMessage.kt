/*
 * Carries a DroneStorage value as a drone-state message tagged DRONE_STORAGE.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.DroneStorage
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Equality of two such messages follows the equals of DroneStorage.
 */
data class DroneStorageMessage(val droneStorage: DroneStorage) : DroneStateMessage(
  MessageType.DRONE_STORAGE
), Consumable
