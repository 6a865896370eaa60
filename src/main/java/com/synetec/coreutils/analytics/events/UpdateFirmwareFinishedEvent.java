/*
 * Analytics event named update_firmware_finished through NAME, created with an empty parameter map
 * addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class UpdateFirmwareFinishedEvent extends AnalyticsEvent{

    public static final String NAME = "update_firmware_finished";

    public UpdateFirmwareFinishedEvent() {
        super(NAME);
    }
}
