package com.synetec.plugindji.messages

import com.synetec.datastructs.Position

/**
 * Turns the drone's simulator on or off; the position is where the simulated drone starts.
 */
class SimulatorMessage(val enabled: Boolean, val position: Position) :
    CustomMessageDJI(CustomMessageType.SET_SIMULATOR)
