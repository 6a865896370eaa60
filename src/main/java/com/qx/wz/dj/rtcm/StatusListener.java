/*
 * Receives account activation status codes with a message, delivered through ActiveStatusHandler.
 */
package com.qx.wz.dj.rtcm;

public interface StatusListener {

    /**
     * active status
     */
    void onActiveStatusChanged(int status, String msg);
}
