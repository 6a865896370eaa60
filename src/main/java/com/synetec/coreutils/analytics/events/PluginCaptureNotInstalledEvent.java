/*
 * Analytics event named plugin_capture_not_installed through NAME, created with an empty parameter
 * map addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class PluginCaptureNotInstalledEvent extends AnalyticsEvent{

    public static final String NAME = "plugin_capture_not_installed";

    public PluginCaptureNotInstalledEvent() {
        super(NAME);
    }
}
