/*
 * Carries an event name fixed at construction and a mutable string-keyed parameter map; addParam
 * returns the same event so calls can be chained.
 */
package com.synetec.coreutils.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for an Analytics Event
 */
public abstract class AnalyticsEvent {

    private final Map<String, Object> params = new HashMap<>();
    private final String name;

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParams() {
        // Returns a copy, so a caller editing the result cannot change the event's stored
        // parameters.
        return new HashMap<>(params);
    }

    public AnalyticsEvent addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

}
