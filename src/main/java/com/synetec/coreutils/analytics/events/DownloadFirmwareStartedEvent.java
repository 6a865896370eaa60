/*
 * Analytics event named download_firmware_started through NAME, created with an empty parameter
 * map addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class DownloadFirmwareStartedEvent extends AnalyticsEvent{

    public static final String NAME = "download_firmware_started";

    public DownloadFirmwareStartedEvent() {
        super(NAME);
    }
}
