/*
 * Analytics event named capture_plugin_install_shown through NAME, created with an empty parameter
 * map addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class CapturePluginInstallShownEvent extends AnalyticsEvent{

    public static final String NAME = "capture_plugin_install_shown";

    public CapturePluginInstallShownEvent() {
        super(NAME);
    }
}
