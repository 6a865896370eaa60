/*
 * Analytics event named calibrate_magnetometer_succeeded through NAME, created with an empty
 * parameter map that addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class CalibrateMagnetometerSucceededEvent extends AnalyticsEvent{

    public static final String NAME = "calibrate_magnetometer_succeeded";

    public CalibrateMagnetometerSucceededEvent() {
        super(NAME);
    }
}
