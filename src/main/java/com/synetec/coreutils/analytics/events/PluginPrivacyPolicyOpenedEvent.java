/*
 * Analytics event named plugin_privacy_policy_opened through NAME, created with an empty parameter
 * map addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class PluginPrivacyPolicyOpenedEvent extends AnalyticsEvent{

    public static final String NAME = "plugin_privacy_policy_opened";

    public PluginPrivacyPolicyOpenedEvent() {
        super(NAME);
    }
}
