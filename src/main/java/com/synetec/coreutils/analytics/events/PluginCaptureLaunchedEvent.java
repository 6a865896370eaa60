/*
 * Analytics event named plugin_capture_launched through NAME, created with an empty parameter map
 * addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class PluginCaptureLaunchedEvent extends AnalyticsEvent{

    public static final String NAME = "plugin_capture_launched";

    public PluginCaptureLaunchedEvent() {
        super(NAME);
    }
}
