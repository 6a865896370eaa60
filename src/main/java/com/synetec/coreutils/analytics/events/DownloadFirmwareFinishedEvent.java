/*
 * Analytics event named download_firmware_finished through NAME, created with an empty parameter
 * map addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class DownloadFirmwareFinishedEvent extends AnalyticsEvent{

    public static final String NAME = "download_firmware_finished";

    public DownloadFirmwareFinishedEvent() {
        super(NAME);
    }
}
