/*
 * Analytics event named plugin_activity_displayed through NAME, created with an empty parameter
 * map addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class PluginActivityDisplayedEvent extends AnalyticsEvent{

    public static final String NAME = "plugin_activity_displayed";

    public PluginActivityDisplayedEvent() {
        super(NAME);
    }
}
