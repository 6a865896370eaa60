/*
 * Analytics event named capture_plugin_install_error through NAME, created with an empty parameter
 * map addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class CapturePluginInstallErrorEvent extends AnalyticsEvent{

    public static final String NAME = "capture_plugin_install_error";

    public CapturePluginInstallErrorEvent() {
        super(NAME);
    }
}
