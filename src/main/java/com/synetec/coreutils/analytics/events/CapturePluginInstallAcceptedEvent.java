/*
 * Analytics event named capture_plugin_install_accepted through NAME, created with an empty
 * parameter map that addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class CapturePluginInstallAcceptedEvent extends AnalyticsEvent{

    public static final String NAME = "capture_plugin_install_accepted";

    public CapturePluginInstallAcceptedEvent() {
        super(NAME);
    }
}
