/*
 * Public entry point for the RTCM service. Each call posts a numbered message to a Handler on its
 * own "qx-rtcm" thread. The callback there creates a RtcmServiceManager on the first init (what 1)
 * and forwards every message to it by number, so all service work runs on that one thread in
 * posting order. Close (what 4) drops the service and every manager message still queued, so a
 * later call other than init finds no service and only prints an error. getAccount and
 * getCoordinateSystem read from the service directly on the caller's thread.
 */
package com.qx.wz.dj.rtcm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public final class RtcmManager {


    private final String tag = "QxRtcmManger";
    /**
     * singleton
     */
    private static RtcmManager instance;

    private Looper looper;

    private Handler handler;

    /**
     * Guards service, which the "qx-rtcm" thread writes and which getAccount and
     * getCoordinateSystem read from caller threads.
     */
    private Object lock = new Object();

    RtcmServiceManager service;

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                synchronized (lock) {
                    if (service == null) {
                        // The service shares this looper, so its own Handler runs on the same
                        // thread as this callback.
                        service = new RtcmServiceManager(looper);
                    }
                }
            }
            // Runs for every code, init included, after the service may have been created above;
            // when there is no service it only prints a stack trace.
            dispatchMessage(msg.what, msg.obj);

            if (msg.what == 4) { // close
                synchronized (lock) {
                    service = null;
                }
                // The close message has already been passed to the service's own Handler, so it
                // still runs; only the requests queued here behind it are dropped.
                handler.removeCallbacksAndMessages(null);
            }
            return false;
        }
    };

    private RtcmManager() {

        // getLooper waits for the started thread to prepare its looper, so the thread has to be
        // started first.
        HandlerThread ht = new HandlerThread("qx-rtcm");
        ht.start();
        looper = ht.getLooper();
        handler = new Handler(looper, callback);
        Logger.log(tag, "structure");
    }

    /**
     * @return singleton
     */
    public static RtcmManager getInstance() {
        if (instance == null) {
            synchronized (RtcmManager.class) {
                if (instance == null) {
                    instance = new RtcmManager();
                }
            }
        }

        return instance;
    }

    /**
     * get manager service
     */
    private RtcmServiceManager getService() {
        synchronized (lock) {
            return service;
        }
    }

    /**
     * get account
     *
     * @return {@link AccountInfo}
     */
    public AccountInfo getAccount() {
        AccountInfo info = null;

        RtcmServiceManager rtcm = getService();
        if (rtcm != null) {
            // Runs the native account query on the caller's thread, not on the service thread.
            info = rtcm.getAccount2();

        }
        // When there is no service or no account, the log shows an empty text and the method
        // returns null.
        String str = info == null ? "" : info.toString();
        Logger.log(tag, "getQxAccount:" + str);
        return info;
    }


    /**
     * resume rtcm
     */
    public void resume() {

        Logger.log(tag, "rtcmResume");

        postMessage(14, null);
    }

    /**
     * request rtcm update,use default looper
     *
     * @param listener {@link RtcmListener}
     * @see RtcmManager#requestUpdates(RtcmListener, Looper)
     */
    public void requestUpdates(RtcmListener listener) {
        requestUpdates(listener, null);
    }

    /**
     * get coordinate system
     */
    public CoordSystemInfo getCoordinateSystem() {

        RtcmServiceManager rtcm = getService();
        CoordSystemInfo  info = null;
        if (rtcm != null) {
            info = rtcm.getCoordinateSystem();
        }
        Logger.log(tag, "getCoordinateSystem");
        return info;
    }

    /**
     * DK/SS 鉴权,必须先调用一次才能使用其他方法
     */
    public void init(RtcmOption option) {

        if(option == null){
            // A null option is reported as a printed stack trace instead of being thrown, and
            // nothing is posted.
            new NullPointerException("option is null").printStackTrace();
            return;
        }

        Logger.log(tag, "init option:" + option.toString());
        // Only the latest pending init is kept, because postMessage drops an earlier one still in
        // the queue.
        postMessage(1, option);
    }

    /**
     * 登出,并释放对象
     */
    public void close() {

        Logger.log(tag, "close");
        // After close, init creates a new service, while requestUpdates reaches dispatchMessage
        // with no service and prints "must call init function first".
        postMessage(4, null);
    }

    /**
     * dsk update
     */
    public void resetDsk(RtcmOption option) {

        if(option == null){
            new NullPointerException("option is null").printStackTrace();
            return;
        }

        Logger.log(tag, "resetDsk option:" + option.toString());
        postMessage(12, option);
    }

    /**
     * request qxss rtcm
     *
     * @param listener qxss rtcm listener
     * @param looper   message looper
     */
    public void requestUpdates(RtcmListener listener, Looper looper) {
        Logger.log(tag, "requestUpdates");
        // A null listener posts a null object; the service then adds nothing, but it may still
        // move to the started state and start the native side.
        RtcmHandler rtcmHandler = listener != null ? new RtcmHandler(listener,
                Utils.looperOf(looper)) : null;
        postMessage(2, rtcmHandler);
    }

    /**
     * dispatch message
     *
     * @param what type
     * @param obj
     */
    private void dispatchMessage(int what, Object obj) {

        RtcmServiceManager rtcm = getService();
        if (rtcm != null) {
            rtcm.postMessage(what, obj);
        } else {

            new RuntimeException("must call init function first").printStackTrace();
        }

    }

    /**
     * @see RtcmManager#requestUpdates(RtcmListener, Looper)
     */
    public void removeUpdates(RtcmListener listener) {
        Logger.log(tag, "removeUpdates");
        // Posting null, or any object that is not a listener, makes the service clear every
        // listener and stop the native side.
        postMessage(3, listener);
    }

    /**
     * send gpgga
     */
    public void sendGga(String gga) {

        if(gga == null){
            new NullPointerException("gga is null").printStackTrace();
            return;
        }
        // A newer GGA sentence replaces one that is still queued, so only the latest reaches the
        // service.
        postMessage(5, gga);
    }

    /**
     * set coordinate system index
     */
    public void setCoordinateSystem(int coordinateSystem) {

        Logger.log(tag, "setCoordinateSystem:" + coordinateSystem);
        // The int is boxed to Integer here and unboxed by the service.
        postMessage(10, coordinateSystem);
    }

    /**
     * query plan info
     */
    public void queryPlan(PlanQueryListener listener) {

        queryPlan(listener, null);
    }

    /**
     * query plan info
     */
    public void queryPlan(PlanQueryListener listener, Looper looper) {

        if(listener == null){
            new NullPointerException("listener is null").printStackTrace();
            return;
        }
        // Each query gets its own handler bound to the looper; code 13 is never coalesced, so
        // queued queries all run.
        PlanQueryHandler planQueryHandler = new PlanQueryHandler(listener,
                Utils.looperOf(looper));
        Logger.log(tag, "queryPlan:" + planQueryHandler.toString());
        postMessage(13, planQueryHandler);
    }

    /**
     * set auth retry policy
     */
    public void setAuthRetryPolicy(int count, int interval) {

        Logger.log(tag, "setAuthRetryPolicy, count:" + count + ", interval:"
                + interval);
        AuthRetryPolicy authRetryPolicy = new AuthRetryPolicy();
        authRetryPolicy.count = count;
        authRetryPolicy.interval = interval;
        // count and interval pass to the native side without any range check here.
        postMessage(16, authRetryPolicy);
    }

    /**
     * clear auth retry policy
     */
    public void clearAuthRetryPolicy() {

        Logger.log(tag, "clearAuthRetryPolicy");
        postMessage(17, null);
    }

    /**
     * For example, two sendGga calls made before the thread runs leave only the second one queued,
     * while two queryPlan calls leave both.
     */
    private void postMessage(int what, Object obj) {
        // A request of the same type still pending is replaced, so only the latest one of each
        // kind runs; listener requests (2, 3, 13) each run.
        if (what != 2 && what != 3 && what != 13) {
            handler.removeMessages(what);
        }
        Message.obtain(handler, what, obj).sendToTarget();
    }

}
