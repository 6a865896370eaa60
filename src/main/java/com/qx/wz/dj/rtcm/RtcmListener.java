/*
 * Receives RTCM service status codes with an optional message, and each RTCM data snippet.
 */
package com.qx.wz.dj.rtcm;

public interface RtcmListener {

    void onStatusChanged(int status, String message);

    void onRtcmChanged(RtcmSnippet rtcmBean);
}
