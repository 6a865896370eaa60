package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Satellites
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Details of satellites used for positioning.
 */
data class SatellitesMessage (
    val satellites: Satellites
) : DroneStateMessage(MessageType.SATELLITES), Consumable
