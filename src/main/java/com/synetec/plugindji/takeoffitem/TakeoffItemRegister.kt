package com.synetec.plugindji.takeoffitem

/**
 * Keeps the drone's take-off item generators and feeds them the drone's state as it arrives.
 */
interface TakeoffItemRegister {
    /**
     * Sends the last known state again to every registered generator.
     */
    fun broadcastTakeoffItems()

    /**
     * A registered generator receives state through the TakeoffItemBaseGenerator hooks until it is
     * unregistered.
     */
    fun registerTakeOffItemGenerator(generator: TakeoffItemBaseGenerator)

    fun unregisterTakeoffItemGenerators(generator: TakeoffItemBaseGenerator)
}
