/*
 * Turns the Bundle sent by PermissionsRequestActivity back into rxpermissions Permission objects
 * and completes the waiting Single with them.
 */
package com.synetec.libplugins.ui.permissions

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.SingleEmitter
import org.slf4j.LoggerFactory

/**
 * The Handler on the main looper makes onReceiveResult run on the main thread whichever thread
 * sends.
 */
class PermissionResultForwarder(val emitter: SingleEmitter<List<Permission>>) : ResultReceiver(Handler(Looper.getMainLooper())) {
    companion object {
        private val log = LoggerFactory.getLogger(PermissionResultForwarder::class.java)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        log.debug("onReceiveResult()")
        // Set before reading so the PermissionHolder entries unparcel with a class loader that
        // knows their type.
        resultData.classLoader = PermissionHolder::class.java.classLoader

        emitter.onSuccess(
                resultData.getParcelableArray(PermissionKeys.KEY_PERMISSIONS.toString())
                        .map { it as PermissionHolder }
                        .map { Permission(it.name, it.granted, it.shouldShowRequestPermissionRationale) }
                        .toList()
        )
    }
}
