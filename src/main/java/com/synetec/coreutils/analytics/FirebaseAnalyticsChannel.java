/*
 * Sends analytics events to a FirebaseAnalytics instance by logging each event's name with its
 * parameter map converted into an Android Bundle. The constructor turns Firebase analytics
 * collection off as soon as the channel is created.
 */
package com.synetec.coreutils.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analytics Channel for Firebase
 * This is used to send analytics for Android devices
 */
public class FirebaseAnalyticsChannel implements AnalyticsChannel {

    private static final Logger LOG = LoggerFactory.getLogger(FirebaseAnalyticsChannel.class);

    private FirebaseAnalytics firebase;

    public FirebaseAnalyticsChannel(FirebaseAnalytics firebase) {
        this.firebase = firebase;

        LOG.debug("Analytics disabled for Firebase.");
        firebase.setAnalyticsCollectionEnabled(false);
    }

    @Override
    public void send(AnalyticsEvent event) {
        if (firebase != null) {
            firebase.logEvent(event.getName(), toBundle(event.getParams()));
        } else {
            LOG.warn("FirebaseAnalytics not set on analytics channel");
        }
    }

    /**
     * Only two value kinds survive: a String is stored as a string, and any Number is stored as a
     * double, so Integer 3 becomes 3.0. Entries of any other type, including null values, are
     * skipped without a warning.
     */
    private Bundle toBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() instanceof String) {
                bundle.putString(param.getKey(), (String) param.getValue());
            } else if (param.getValue() instanceof Number) {
                bundle.putDouble(param.getKey(), ((Number) param.getValue()).doubleValue());
            }
        }
        return bundle;
    }

}
