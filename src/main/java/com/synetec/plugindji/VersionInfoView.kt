/*
 * Builds the version text for the inherited snackbar helper from the app label, the version name
 * and code, the protocol version and the DJI SDK version.
 */
package com.synetec.plugindji

import android.app.Activity
import android.view.View
import com.synetec.coreutils.analytics.AnalyticsChannel
import com.synetec.libplugins.protocol.ProtocolStatus
import com.synetec.libplugins.ui.VersionSnackbarHelper
import java.util.Locale

class VersionInfoView(val activity: Activity, targetTouchView: View, analyticsChannel: AnalyticsChannel) : VersionSnackbarHelper(activity, targetTouchView, analyticsChannel) {
    override fun buildVersionMessage(): String {
            val appName = activity.resources.getString(R.string.app_name)
            // Locale.US keeps number formatting independent of the device locale.
            return String.format(Locale.US, "%s ver. %s (build: %s, protocol: %d, sdk: %s)", appName, versionName, versionCode, ProtocolStatus.PROTOCOL_VERSION_CODE, BuildConfig.DJI_SDK_VERSION)
    }
}
