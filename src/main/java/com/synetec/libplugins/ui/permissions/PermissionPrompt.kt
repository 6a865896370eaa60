/*
 * Asks the user for the permissions PermissionHelper reports as requested, either directly from an
 * Activity or, with only a Context, through a high-priority notification. Tapping the notification
 * opens PermissionsRequestActivity. Its intent carries the permission names, the request code and
 * a PermissionResultForwarder that wraps the Single's emitter, and the activity's result comes
 * back through that receiver. Both entry points share ranOnce, so after one finished round they
 * return empty results without checking anything.
 */
package com.synetec.libplugins.ui.permissions

import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.ResultReceiver
import androidx.core.app.NotificationCompat
import app.env.R
import com.synetec.libplugins.plugin.utils.PermissionHelper
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import org.slf4j.LoggerFactory

object PermissionPrompt {
    private val log = LoggerFactory.getLogger(PermissionPrompt::class.java)

    private const val NOTIFICATION_CHANNEL_ID = "PERMISSIONS_NOTIFICATION_CHANNEL"
    private const val NOTIFICATION_TAG = "PluginPermissions"
    /**
     * Used as the notification id together with NOTIFICATION_TAG and as the PendingIntent request
     * code. It is also passed to the activity, which sends it back as the receiver's result code.
     * notify and removePermissionNotification must use the same tag and id pair.
     */
    private val arbitraryRequestCode = 1201
    /**
     * Off/on durations in milliseconds: no delay, then three 100 ms pulses separated by 50 ms
     * pauses.
     */
    private val VIBRATION_PATTERN = longArrayOf(0, 100, 50, 100, 50, 100)
    /**
     * Lives in memory on the object, so it lasts only for the process lifetime. It is set after
     * request completes or the notification prompt emits, and is never cleared here.
     */
    private var ranOnce: Boolean = false

    @JvmStatic
    fun request(activity: Activity): Observable<Permission> {

        if (!ranOnce) {
            if (PermissionHelper.missingPermissions(activity)) {
                // requestEach emits one Permission per requested name. ranOnce flips only on
                // completion, so an error or disposal before that leaves later calls free to ask
                // again.
                return RxPermissions(activity).requestEach(*PermissionHelper.getRequestedPermissions(activity)).doOnComplete { ranOnce = true }
            }
            return Observable.empty()
        }
        return Observable.empty()
    }

    @JvmStatic
    fun promptAboutPluginPermissions(context: Context): Single<List<Permission>> {
        if (!ranOnce) {
            if (PermissionHelper.missingPermissions(context)) {
                // The Single stays pending until the user taps the notification and the activity
                // reports back, and its list holds only permissions still not granted.
                return showPermissionsRequestNotification(context).doOnSuccess { ranOnce = true }
            }
            return Single.just(emptyList())
        }
        return Single.just(emptyList())
    }

    @JvmStatic
    fun removePermissionNotification(context: Context) {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancel(NOTIFICATION_TAG, arbitraryRequestCode)
    }

    private fun showPermissionsRequestNotification(context: Context): Single<List<Permission>> {
        // Each subscription posts the notification. The emitter is handed to the receiver inside
        // the intent, and that receiver is the only way this Single completes.
        return Single.create {
            val permissionsIntent = createPermissionRequestIntent(context, it)

            // FLAG_UPDATE_CURRENT makes a reposted notification keep the same PendingIntent with
            // this intent's extras, so the newest receiver gets the result.
            val permissionPendingIntent = PendingIntent.getActivity(
                    context,
                    arbitraryRequestCode,
                    permissionsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)

            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // From Android O a notification posted to a channel that does not exist is not shown,
            // so the channel is created before notify.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val mChannel = buildNotificationChannel(context)
                mNotificationManager.createNotificationChannel(mChannel)
            }

            mNotificationManager.notify(NOTIFICATION_TAG, arbitraryRequestCode, buildNotification(context, permissionPendingIntent))
        }
    }

    private fun createPermissionRequestIntent(context: Context, emitter: SingleEmitter<List<Permission>>): Intent {
        log.debug("createPermissionRequestIntent()")
        val intent = Intent(context, PermissionsRequestActivity::class.java)
        val receiver: ResultReceiver = PermissionResultForwarder(emitter)
        intent.putExtra(PermissionKeys.KEY_RESULT_RECEIVER.toString(), receiver)
        intent.putExtra(PermissionKeys.KEY_PERMISSIONS.toString(), PermissionHelper.getRequestedPermissions(context))
        intent.putExtra(PermissionKeys.KEY_REQUEST_CODE.toString(), arbitraryRequestCode)
        return intent
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildNotificationChannel(context: Context): NotificationChannel {
        val res = context.resources
        val mChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, res.getString(R.string.plugin_notification_channel_name, getAppName(context)), NotificationManager.IMPORTANCE_HIGH)

        mChannel.description = res.getString(R.string.plugin_notification_channel_desc, getAppName(context))
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.vibrationPattern = VIBRATION_PATTERN
        mChannel.enableVibration(true)
        return mChannel
    }

    private fun getAppName(context: Context): String {
        // A labelRes of 0 means the label is stored as plain text rather than as a resource, so
        // nonLocalizedLabel is used instead.
        return if (context.applicationInfo.labelRes == 0)
            context.applicationInfo.nonLocalizedLabel.toString()
        else
            context.getString(context.applicationInfo.labelRes)
    }

    private fun buildNotification(context: Context, permissionPendingIntent: PendingIntent): Notification {
        val res = context.resources
        val mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_synetec_logo_compact)
                .setContentTitle(res.getString(R.string.plugin_notification_channel_name, getAppName(context) ))
                .setContentText(res.getString(R.string.plugin_permissions_short_description, getAppName(context)))
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(res.getString(R.string.plugin_permissions_long_description, getAppName(context))))
                .setOngoing(true)
                .setAutoCancel(true)
                .setWhen(0)
                .setContentIntent(permissionPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Set vibration and lights; from O on they come from the channel
            mBuilder.setLights(Color.RED, 100, 50)
            mBuilder.setVibrate(VIBRATION_PATTERN)
        }
        return mBuilder.build()
    }
}
