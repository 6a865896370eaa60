/*
 * Analytics event named capture_plugin_install_ignored through NAME, created with an empty
 * parameter map that addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class CapturePluginInstallIgnoredEvent extends AnalyticsEvent{

    public static final String NAME = "capture_plugin_install_ignored";

    public CapturePluginInstallIgnoredEvent() {
        super(NAME);
    }
}
