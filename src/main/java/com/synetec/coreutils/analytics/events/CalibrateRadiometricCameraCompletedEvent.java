/*
 * Analytics event named calibrate_radiometric_camera_completed through NAME, created with an empty
 * parameter map that addParam may fill.
 */
package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class CalibrateRadiometricCameraCompletedEvent extends AnalyticsEvent{

    public static final String NAME = "calibrate_radiometric_camera_completed";

    public CalibrateRadiometricCameraCompletedEvent() {
        super(NAME);
    }
}
