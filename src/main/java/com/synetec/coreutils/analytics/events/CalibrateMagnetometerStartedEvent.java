/*
 * Analytics event named calibrate_magnetometer_started through NAME, created with an empty
 * parameter map that addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class CalibrateMagnetometerStartedEvent  extends AnalyticsEvent{

    public static final String NAME = "calibrate_magnetometer_started";

    public CalibrateMagnetometerStartedEvent() {
        super(NAME);
    }
}
