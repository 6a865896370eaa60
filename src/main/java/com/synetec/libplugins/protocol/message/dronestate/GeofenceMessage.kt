/*
 * Carries a Geofence as a drone-state message tagged GEOFENCE.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Geofence
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Marked Consumable like its siblings, with equality and hashing that follow the Geofence value.
 */
data class GeofenceMessage(val geofence: Geofence) :
  DroneStateMessage(MessageType.GEOFENCE), Consumable
