/*
 * Store key for a kill count, which UsbPermissionHandler removes from its KeyValueStore.
 */
package com.synetec.plugindji.connection

object KillCountKey {
    @JvmField
    var killCountKey = "Ctrl+DJI-ConnectKillCount"
}
