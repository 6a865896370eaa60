/*
 * Runs the system permission dialogs for the notification prompt. It reads the receiver,
 * permission names and request code from the launching intent and requests each permission. It
 * then sends back only the ones left ungranted before finishing.
 */
package com.synetec.libplugins.ui.permissions

import android.os.Bundle
import android.os.ResultReceiver
import androidx.appcompat.app.AppCompatActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import org.slf4j.LoggerFactory

class PermissionsRequestActivity : AppCompatActivity() {
    private val log = LoggerFactory.getLogger(PermissionsRequestActivity::class.java)
    internal lateinit var resultReceiver: ResultReceiver

    override fun onStart() {
        super.onStart()
        var requestCode: Int = 0
        resultReceiver = intent.getParcelableExtra(PermissionKeys.KEY_RESULT_RECEIVER.toString())
        var permissions: Array<String> = intent.getStringArrayExtra(PermissionKeys.KEY_PERMISSIONS.toString())
        requestCode = intent.getIntExtra(PermissionKeys.KEY_REQUEST_CODE.toString(), 0)


        RxPermissions(this)
                .requestEach(*permissions)
                .filter { !it.granted }
                .map {PermissionHolder(it.name, it.granted, it.shouldShowRequestPermissionRationale)}
                .toList()
                .doOnSuccess{
                    // Runs before finish in subscribe, so the result is sent while the activity is
                    // still alive. On an error the receiver is not called, only the log sees it,
                    // and finish is not reached.
                    forwardResultsToReceiver(requestCode, it)
                }
                .subscribe(
                        { finish() },
                        {
                            log.error("error in rx: ", it)
                        })
    }

    private fun forwardResultsToReceiver(arbitraryRequestCode: Int, list: List<PermissionHolder>) {
        val data = Bundle()
        log.debug("forwarding list of ungranted permissions: {}", list.joinToString())
        data.putParcelableArray(PermissionKeys.KEY_PERMISSIONS.toString(), list.toTypedArray())
        resultReceiver.send(arbitraryRequestCode, data)

    }
}
