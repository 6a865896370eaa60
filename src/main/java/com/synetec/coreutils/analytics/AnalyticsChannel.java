package com.synetec.coreutils.analytics;

/**
 * Interface for an analytics channel
 */
public interface AnalyticsChannel {

    /**
     * Delivers one event to a backend; each implementation decides what to do with it.
     */
    void send(AnalyticsEvent analyticsEvent);

}
