/*
 * Analytics event named capture_plugin_redirected_to_support through NAME, created with an empty
 * parameter map that addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class CapturePluginRedirectedToSupportEvent extends AnalyticsEvent{

    public static final String NAME = "capture_plugin_redirected_to_support";

    public CapturePluginRedirectedToSupportEvent() {
        super(NAME);
    }
}
