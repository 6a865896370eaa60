/*
 * Sealed set of connection and SDK lifecycle events, so a when over ConnectionEvent can cover
 * every case without an else branch.
 */
package com.synetec.plugindji.rxdji.common

import dji.sdk.base.BaseComponent
import dji.sdk.base.BaseProduct
import dji.sdk.sdkmanager.DJISDKInitEvent

sealed class ConnectionEvent {

    object RegisteredEvent : ConnectionEvent()

    data class ProductConnectedEvent(val product: BaseProduct?) : ConnectionEvent()

    data class ProductChangedEvent(val product: BaseProduct?) : ConnectionEvent()

    object ProductDisconnectedEvent : ConnectionEvent()

    data class ComponentChangedEvent(
        val componentKey: BaseProduct.ComponentKey,
        val oldComponent: BaseComponent?,
        val newComponent: BaseComponent?
    ) : ConnectionEvent()

    /**
     * The SDK's database download callback passes progress and total through unchanged, so
     * subscribers work out any ratio themselves.
     */
    data class DatabaseDownloadingEvent(val progress: Long, val total: Long) : ConnectionEvent()

    data class InitProcessEvent(val sdkEvent: DJISDKInitEvent?, val totalProcess: Int) : ConnectionEvent()

}
