/*
 * Runs a loop that asks PluginSetup for USB access to the configured device. An answer clears the
 * kill-count entry and starts watching the connection, and each item that initPlugin emits starts
 * a new request.
 */
package com.synetec.plugindji.connection

import android.content.Context
import app.plugin.PluginSetup
import app.libraries.KeyValueStore
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory

class UsbPermissionHandler(val userStore: KeyValueStore) {

    fun requestUsbAccess(context: Context) {
        // Each error from connectPlugin is turned into a new subscription after retryDelaySeconds
        // seconds, with no limit on the number of attempts.
        PluginSetup(context)
            .connectPlugin(manufacturer, model)
            .retryWhen { completed ->
                completed.delay(
                    retryDelaySeconds.toLong(),
                    TimeUnit.SECONDS
                )
            }
            .subscribe(
                { onUsbPermissionResponse(context, it!!) },
                { log.warn("USB permission refused. {}", it.message) }
            )
    }

    /**
     * The kill-count entry is removed whether isAccepted is true or false.
     */
    private fun onUsbPermissionResponse(context: Context, isAccepted: Boolean) {
        log.debug("USB permission was accepted by the user: {}", isAccepted)
        userStore.remove(KillCountKey.killCountKey)
        observeUsbConnection(context)
    }

    /**
     * Every emission opens a fresh requestUsbAccess cycle on the same context.
     */
    private fun observeUsbConnection(context: Context) {
        PluginSetup(context).initPlugin().subscribe(
            { requestUsbAccess(context) },
            { log.warn("USB detached error. {}", it.message) }
        )
    }

    companion object {
        private val log = LoggerFactory.getLogger(UsbPermissionHandler::class.java)
        private const val macPrefix = "60:60:1f"
        private var manufacturer = "DJI"
        private var model = "T600"
        private var retryDelaySeconds = 5
    }
}
