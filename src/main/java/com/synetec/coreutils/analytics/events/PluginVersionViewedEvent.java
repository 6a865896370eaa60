/*
 * Analytics event named plugin_version_viewed through NAME, created with an empty parameter map
 * addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class PluginVersionViewedEvent extends AnalyticsEvent{

    public static final String NAME = "plugin_version_viewed";

    public PluginVersionViewedEvent() {
        super(NAME);
    }

}
