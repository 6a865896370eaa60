package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Battery
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Drone battery level message
 * @param battery the dataset with information
 */
data class BatteryMessage(val battery: Battery) : Consumable, DroneStateMessage(MessageType.BATTERY)
