/*
 * Analytics event named update_firmware_started through NAME, created with an empty parameter map
 * addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class UpdateFirmwareStartedEvent extends AnalyticsEvent{

    public static final String NAME = "update_firmware_started";

    public UpdateFirmwareStartedEvent() {
        super(NAME);
    }
}
