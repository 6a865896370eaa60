/*
 * Attaches a click listener to a trigger view. On each click it sends a version-viewed analytics
 * event and shows a five-second snackbar with the app name, version name, version code and plugin
 * protocol version. The static show method only constructs an instance, and the listener lambda
 * captures it, so the helper lives as long as the view keeps that listener. Failed package lookups
 * fall back to an empty version name and a build of 1.
 */
package com.synetec.libplugins.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import plugin.shared.core.R;

import com.google.android.material.snackbar.Snackbar;
import com.synetec.coreutils.analytics.AnalyticsChannel;
import com.synetec.coreutils.analytics.events.PluginVersionViewedEvent;
import com.synetec.libplugins.protocol.ProtocolStatus;

import java.util.Locale;

/**
 * Displays a snackbar with plugin version and protocol version on click on the passed view.
 */

public class VersionSnackbarHelper {

  private final Activity activity;
  private final AnalyticsChannel eventBus;

  /**
   * The listener is set before eventBus is assigned; this works because the field is read only
   * when a click happens.
   */
  protected VersionSnackbarHelper(Activity activity, View trigger, AnalyticsChannel eventChannel) {
    this.activity = activity;
    trigger.setOnClickListener(createClickListener());
    eventBus = eventChannel;
  }

  public static void show(Activity activity, View trigger, AnalyticsChannel eventChannel) {
    new VersionSnackbarHelper(activity, trigger, eventChannel);
  }

  private View.OnClickListener createClickListener() {
    return v -> {
      eventBus.send(new PluginVersionViewedEvent());
      showSnackbar(v, buildVersionMessage());
    };
  }

  private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
    return activity.getPackageManager().getPackageInfo(
        activity.getPackageName(), 0);
  }

  /**
   * Locale.US keeps the protocol number in ASCII digits whatever the device locale is.
   */
  protected String buildVersionMessage() {
    return String.format(Locale.US, "%s ver. %s (build: %s, protocol: %d)",
        activity.getResources().getString(R.string.app_name),
        getVersionName(),
        getVersionCode(),
        ProtocolStatus.getPROTOCOL_VERSION_CODE());
  }

  protected String getVersionName() {
    try {
      return getPackageInfo().versionName;
    } catch (Exception e) {
      return "";
    }
  }

  private void showSnackbar(View view, String message) {
    // Anchored at the root view, with an explicit 5000 ms duration instead of a Snackbar length
    // constant.
    Snackbar snackbar = Snackbar.make(view.getRootView(), message, 5000);
    View group = snackbar.getView();
    group.setBackgroundColor(ContextCompat.getColor(activity, R.color.synetec_gray_light));
    TextView snackText = group.findViewById(R.id.snackbar_text);
    // Centers the message inside the snackbar's own text view.
    snackText.setGravity(Gravity.CENTER_HORIZONTAL);
    snackbar.show();
  }

  /**
   * Reads the int versionCode field; any failure yields "1".
   */
  protected String getVersionCode() {
    String versionCode;

    try {
      PackageInfo pInfo = getPackageInfo();
      versionCode = String.valueOf(pInfo.versionCode);
    } catch (Exception e) {
      versionCode = "1";
    }

    return versionCode;
  }
}
