/*
 * Reports a FlyingStateType as a FLYING_STATE drone-state message.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.states.FlyingStateType
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * The state is read-only, so a changed state needs a new instance, for example through copy.
 */
data class FlyingStateMessage(val flyingStateType: FlyingStateType) :
  DroneStateMessage(MessageType.FLYING_STATE), Consumable
