/*
 * Delivers RTCM status and data to one RtcmListener on the thread of the given Looper, using the
 * status and data messages of MessageHandler; RtcmManager and RtcmOption build one of these per
 * listener.
 */
package com.qx.wz.dj.rtcm;

import android.os.Looper;

public class RtcmHandler extends MessageHandler<RtcmListener, RtcmSnippet> {

    public RtcmHandler(RtcmListener listener, Looper looper) {
        super(listener, looper);
    }

    @Override
    public void onStatus(int status, String msg) {

        listener.onStatusChanged(status, msg);

    }

    @Override
    protected void onData(RtcmSnippet data) {
        super.onData(data);
        listener.onRtcmChanged(data);
    }

}
