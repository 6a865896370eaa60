/*
 * Java side of the native RTCM library, held as a lazily created singleton. The static block loads
 * both libraries and keeps any failure text in loadError, which callers check through getLoadError
 * before they use the native methods. The on... callbacks turn a raw event into a RtcmSnippet, a
 * status pair or a one-element QueryPlan list. They pass it straight to the listener that was set
 * last, and RtcmServiceManager sets itself as that listener.
 */
package com.qx.wz.dj.rtcm;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Ndk {
    private final static String LOG_TAG = "ndk";

    private static Ndk instance;

    /**
     * Null once both libraries have loaded; otherwise it holds the toString text of the Throwable
     * that was caught.
     */
    private static String loadError;

    public native void sendGga(String gga);

    public native void init(boolean autoResume);

    public native void settingConifg(String dsk, String dss, String deviceId,
                                     String deviceType);

    public native void setCoordinateSystem(int type);

    public native void objInit();

    public native void resume();

    public native CoordSystemInfo getCoordinateSystem();

    public native AccountInfo getAccount();

    public native void cleanup();

    public native void stop();

    public native void start();

    public native void planQuery();

    public native int authRetrySet(int count, int interval);

    public native int authRetryClear();

    /**
     * load so
     */
    static {
        // Both libraries load once per class load; rtcm is loaded before artcm_jni.
        try {
            System.loadLibrary("rtcm");
            System.loadLibrary("artcm_jni");
            loadError = null;
        } catch (Throwable t) {
            loadError = t.toString();
            Log.e(LOG_TAG, "artcm_jni.so is not exist,or loadLibrary fail! \n"
                    + t.getMessage());
        }
    }

    /**
     * Each field holds one listener only; a later setter call replaces the earlier one.
     */
    private RtcmListener rtcmListener;

    private StatusListener statusListener;

    private PlanQueryListener planListener;

    private Ndk() {
        // Native objInit runs once per singleton, only when both libraries loaded; otherwise
        // getLoadError() tells why.
        if (loadError == null) {
            objInit();
        }
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances.
     */
    public static Ndk getInstance() {
        if (instance == null) {
            synchronized (Ndk.class) {
                if (instance == null) {
                    instance = new Ndk();
                }
            }
        }
        return instance;
    }

    public void setRtcmListener(RtcmListener rtcmListener) {
        this.rtcmListener = rtcmListener;
    }

    public void setStatusListener(StatusListener activeStatusListener) {
        this.statusListener = activeStatusListener;
    }

    public void setPlanListener(PlanQueryListener planListener) {
        this.planListener = planListener;
    }

    /**
     * ndk load error
     *
     * @return {@code null} means ndk load success
     */
    public String getLoadError() {
        return loadError;
    }

    /**
     * rtcm data
     */
    public void onDataChanged(byte[] buffer, int count) {

        // A null buffer is dropped before any snippet is built; the count is taken as given, with
        // offset 0.
        if (buffer == null) {
            return;
        }
        Logger.log(LOG_TAG, "onDataChanged:" + count);
        // The snippet keeps a reference to the buffer, so the same byte array reaches the
        // listener.
        RtcmSnippet snippet = new RtcmSnippet(buffer, 0, count);

        rtcmListener.onRtcmChanged(snippet);
    }

    /**
     * service status
     */
    public void onStatusChanged(int status) {

        Logger.log(LOG_TAG, "onStatusChanged:" + status);
        // Only a status code comes in; the message passes on as null.
        rtcmListener.onStatusChanged(status, null);

    }

    /**
     * account status
     */
    public void onActiveStatusChanged(int status, String message) {
        Logger.log(LOG_TAG, "onActiveStatusChanged:" + status + " message:"
                + message);
        statusListener.onActiveStatusChanged(status, message);
    }

    public void onPlanQueryChanged(QueryPlan plan) {
        Logger.log(LOG_TAG, "onPlanQueryChanged:");
        // Wraps the single plan so that listeners always receive a list, here of size 1.
        List<QueryPlan> plans = new ArrayList<QueryPlan>(1);
        plans.add(plan);
        planListener.onPlanQueryChanged(plans);
    }

    public void onPlanQueryChanged(int type, long flow) {

        Logger.log(LOG_TAG, "onPlanQueryChanged:");
        // Builds the plan from raw values: type 2 with flow 500 gives a plan with type 2 and time
        // 500, in a one-element list.
        QueryPlan plan = new QueryPlan();
        plan.setTime(flow);
        plan.setType(type);
        List<QueryPlan> plans = new ArrayList<QueryPlan>(1);
        plans.add(plan);
        planListener.onPlanQueryChanged(plans);
    }

}
