/*
 * Runs the RTCM service on one looper thread. RtcmManager forwards numbered requests through
 * postMessage, and this class registers itself as Ndk's three listeners and posts native events
 * back as codes 7, 8, 9 and 15, so callback handles both kinds on the same thread. State goes from
 * 0 to INITED on init, to STARTED on the first listener add, to STOPPED_BY_USER when the last
 * listener is removed, and to CLOSED on close; adds, removals and GGA sends check it first. Status
 * and data reach the config's handler and each registered RtcmHandler, and each of these re-posts
 * to its own looper.
 */
package com.qx.wz.dj.rtcm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> 描述:rtcm管理类 </p> <p>
 */
public class RtcmServiceManager implements RtcmListener, StatusListener,
        PlanQueryListener {

    private final String TAG = "RtcmServiceManager";

    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {
                // The codes match RtcmManager's posts: 1 init, 2 and 3 add and remove a listener,
                // 4 close, 5 GGA, 10 coordinate system, 12 config update, 13 plan query, 14
                // resume, 16 and 17 retry policy. Codes 7, 8, 9 and 15 come from the Ndk callbacks
                // below.
                switch (msg.what) {

                    case 1:// 初始化
                        init2((RtcmOption) msg.obj);
                        break;

                    case 2: // 增加qxss rtcm listener
                        addRtcmListener(msg.obj);
                        break;

                    case 3: // 删除qxss rtcm listener
                        removeRtcmListener(msg.obj);
                        break;
                    case 4: // close
                        close();
                        break;
                    case 5: // 发送 gpgga
                        sendGga((String) msg.obj);
                        break;
                    case 6: // 激活某账户
                        Logger.log(TAG, "Active account is not supported!");
                        break;
                    case 7: // status
                        // A null message from Ndk.onStatusChanged arrives here as the text "null".
                        String str = ObjectUtils.stringOf(msg.obj);
                        int state = msg.arg1;
                        dispatchStatus(state, str);
                        break;
                    case 8: // data
                        dispatchRtcm((RtcmSnippet) msg.obj);
                        break;
                    case 9: // account active
                        String str2 = ObjectUtils.stringOf(msg.obj);
                        int state2 = msg.arg1;
                        notifyActiveStatus(state2, str2);
                        break;
                    case 10: // 设置坐标系
                        // Unboxes the Integer that RtcmManager posted.
                        int idx = (Integer) msg.obj;
                        Ndk.getInstance().setCoordinateSystem(idx);
                        break;
                    case 11: // 预留
                        reserved();
                        break;
                    case 12: // dsk update
                        RtcmOption conf = (RtcmOption) msg.obj;
                        applyConfig(conf);
                        break;

                    case 13: // query plan
                        addPlanQuery((PlanQueryHandler) msg.obj);
                        break;
                    case 14: // rtcm resume
                        Ndk.getInstance().resume();
                        break;
                    case 15: // query plan result
                        List<QueryPlan> plans = (List<QueryPlan>) msg.obj;
                        dispatchPlanQuery(plans);
                        break;

                    case 16: // 设置鉴权重试策略
                        AuthRetryPolicy strategy = (AuthRetryPolicy) msg.obj;
                        // The native return value is ignored.
                        Ndk.getInstance().authRetrySet(strategy.count,
                                strategy.interval);
                        break;
                    case 17:// 鉴权重试策略清除
                        Ndk.getInstance().authRetryClear();
                        break;

                    default:
                        break;
                }

            } catch (Throwable throwable) {

                // Any Throwable, such as a ClassCastException from an unexpected obj, is logged
                // and printed, so the looper thread goes on to handle later messages.
                Logger.log(throwable, TAG, "crash");
                throwable.printStackTrace();

            }
            return false;
        }
    };

    private Handler handler;

    public RtcmServiceManager(Looper looper) {

        // Uses the looper that RtcmManager passes in, which is the thread its own callback runs
        // on.
        handler = new Handler(looper, callback);

        rtcmListeners = new HashMap<RtcmListener, RtcmHandler>();

        statusListeners = new HashMap<StatusListener, ActiveStatusHandler>();

        planListeners = new HashMap<PlanQueryListener, PlanQueryHandler>();

        // Ndk keeps one listener of each kind, so a service created after a close replaces the
        // earlier one as the receiver of native events.
        Ndk.getInstance().setStatusListener(this);
        Ndk.getInstance().setRtcmListener(this);
        Ndk.getInstance().setPlanListener(this);

    }

    /**
     * Ten minutes in milliseconds (10*60*1000 = 600000); not read anywhere.
     */
    private final long timeout = 10 * 60 * 1000;

    /**
     * Set by init2 and replaced by a config update; its RtcmHandler, if there is one, gets every
     * status and data event. Cleared on close.
     */
    private  RtcmOption config;

    /**
     * rtcm state
     */
    private int state;

    /**
     * Keyed by listener, so adding the same listener twice keeps one entry, holding the newer
     * handler.
     */
    private Map<RtcmListener, RtcmHandler> rtcmListeners;

    private Map<StatusListener, ActiveStatusHandler> statusListeners;

    private Map<PlanQueryListener, PlanQueryHandler> planListeners;

    private boolean isNdkLoaded() {

        return Ndk.getInstance().getLoadError() == null;
    }

    private void reportNdkError() {

        // Sends status -1 with the load error text through the normal status path, so listeners
        // learn why the native side cannot start.
        if (!isNdkLoaded()) {
            onStatusChanged(-1, Ndk.getInstance()
                    .getLoadError());
        }
    }

    /**
     * add qxrtcm listener
     */
    public void addRtcmListener(Object object) {

        // Allowed only in INITED, STARTED or STOPPED_BY_USER; the default 0 before init and CLOSED
        // after close are refused with a printed stack trace.
        if (state < INITED || state > STOPPED_BY_USER) {

            new RuntimeException("requestUpdates fail, must call init function first")
                    .printStackTrace();
            return;
        }

        RtcmHandler rtcmHandler = null;

        if (object instanceof RtcmHandler) {
            rtcmHandler = (RtcmHandler) object;
        }

        // The size check runs before the put, so the map can reach 21 entries: at size 20 one more
        // is added, at 21 none. Replacing an existing key does not grow the map.
        if (rtcmHandler != null && rtcmListeners.size() <= 20) {
            rtcmListeners.put(rtcmHandler.getListener(), rtcmHandler);
        }

        Logger.log(TAG, "mRtcmListenerMap size:" + rtcmListeners.size());

        // Once started, later adds only register. From INITED or STOPPED_BY_USER the first add
        // starts the native side, even when it carries a null or non-handler object.
        if (state == STARTED) { // 已经开启,无需重复开启
            return;
        }

        state = STARTED;
        reserved();
        reportNdkError();
        Ndk.getInstance().start();

    }

    /**
     * dispatch status to outer listener
     */
    public void dispatchStatus(int state, String msg) {

        // The config's handler is sent first, then each registered handler in map order; a
        // listener present in both places receives the event twice.
        if (config != null && config.getRtcmHandler() != null) {
            config.getRtcmHandler().sendStatus(state, msg);
        }

        for (Map.Entry<RtcmListener, RtcmHandler> entry : rtcmListeners
                .entrySet()) {
            RtcmHandler handler = entry.getValue();
            handler.sendStatus(state, msg);
        }

    }

    @Override
    public void onRtcmChanged(RtcmSnippet rtcmBean) {
        // Moves the event from the calling thread onto this service's looper, where code 8 leads
        // to dispatchRtcm.
        Message.obtain(handler, 8, rtcmBean).sendToTarget();
    }

    @Override
    public void onStatusChanged(int status, String msg) {
        // Status goes in arg1 and the message in obj, matching what case 7 reads.
        Message.obtain(handler, 7, status, 0, msg)
                .sendToTarget();
    }

    public CoordSystemInfo getCoordinateSystem() {
        return Ndk.getInstance().getCoordinateSystem();
    }

    /**
     * RtcmManager's forwarding point; the object travels as obj and arg1 stays 0.
     */
    public void postMessage(int what, Object object){

        Message.obtain(handler,what, object).sendToTarget();
    }


    public void init2(RtcmOption conf) {

        // Only INITED is refused. From STARTED, STOPPED_BY_USER or CLOSED this resets state to
        // INITED and applies the config again.
        if (this.state == INITED) {
            new RuntimeException("already inited").printStackTrace();
            return;
        }

        state = INITED;
        // When the libraries failed to load, state still becomes INITED, but config stays unset
        // and nothing native is called.
        if (isNdkLoaded()) {
            applyConfig(conf);
            Ndk.getInstance().init(false);
        }

    }

    private void applyConfig(RtcmOption conf) {
        // Also reached directly by code 12, which replaces the config, and with it the handler
        // that receives events, without touching state.
        config = conf;
        Ndk.getInstance().settingConifg(conf.getDsk(), conf.getDss(),
                conf.getDeviceId(), conf.getDeviceType());
    }

    public void removeRtcmListener(Object object) {
        if (state != STARTED) {
            return;
        }
        // A listener instance removes only its own entry, and the method returns if that listener
        // was not registered; any other object, null included, clears every entry.
        if (object instanceof RtcmListener) {
            RtcmListener listener = (RtcmListener) object;
            RtcmHandler rtcmHandler = rtcmListeners.remove(listener);
            if (rtcmHandler == null) {
                return;
            }
        }
        else {
            rtcmListeners.clear();
        }

        // The native side stops once no registered listener remains, so removing the only listener
        // moves STARTED to STOPPED_BY_USER; the config's handler is not counted.
        if (rtcmListeners.size() == 0) {
            state = STOPPED_BY_USER;
            Ndk.getInstance().stop();
        }

    }

    private void reserved() {

    }

    public void notifyActiveStatus(int status, String msg) {
        // Nothing adds status listeners, so this usually sends nothing.
        for (Map.Entry<StatusListener, ActiveStatusHandler> entry : statusListeners
                .entrySet()) {
            ActiveStatusHandler handler = entry.getValue();
            handler.sendStatus(status, msg);
        }
    }

    /**
     * Sends the same list object to every waiting handler.
     */
    private void dispatchPlanQuery(List<QueryPlan> plans) {
        for (Map.Entry<PlanQueryListener, PlanQueryHandler> entry : planListeners
                .entrySet()) {
            PlanQueryHandler handler = entry.getValue();
            handler.sendData(plans);
        }
        // Each query is answered once.
        planListeners.clear();
    }

    /**
     * Calls the native query directly on the caller's thread, as RtcmManager.getAccount does.
     */
    public AccountInfo getAccount2() {
        return Ndk.getInstance().getAccount();
    }

    /**
     * 初始化
     */
    private static final int INITED = 1;

    /**
     * 已经开启
     */
    private static final int STARTED = 2;

    /**
     * 用户手动停止
     */
    private static final int STOPPED_BY_USER = 3;

    /**
     * 关闭后释放
     */
    private static final int CLOSED = 4;

    public void close() {

        if (state == CLOSED) {
            return;
        }

        // From STARTED this clears the listeners and stops the native side first; from INITED the
        // removal returns at once, so close goes straight to cleanup without a stop.
        if (state != STOPPED_BY_USER) {
            removeRtcmListener(null);
        }

        // Once the state is CLOSED, a second close returns early and listener adds are refused.
        this.state = CLOSED;

        rtcmListeners.clear();
        statusListeners.clear();
        planListeners.clear();

        // 回收配置
        config = null;

        // ndk clean
        Ndk.getInstance().cleanup();
    }

    public void sendGga(String gga) {

        // GGA sentences that arrive outside STARTED are dropped without notice.
        if (this.state != STARTED) {
            return;
        }
        Ndk.getInstance().sendGga(gga);
    }

    @Override
    public void onActiveStatusChanged(int status, String msg) {
        // Code 9 reaches notifyActiveStatus on the looper thread.
        Message.obtain(handler, 9, status, 0, msg)
                .sendToTarget();
    }

    @Override
    public void onPlanQueryChanged(List<QueryPlan> plans) {
        // Code 15 delivers the list and then empties the plan listener map.
        Message.obtain(handler, 15, plans)
                .sendToTarget();
    }

    private void addPlanQuery(PlanQueryHandler queryHandler) {

        // Native planQuery runs for each accepted request; the next result goes to every stored
        // plan listener.
        if (planListeners.size() <= 20) {
            // Keyed by listener, so a second query with the same listener replaces the first
            // handler; the size check allows up to 21 entries.
            planListeners.put(queryHandler.getListener(), queryHandler);
            Ndk.getInstance().planQuery();
        }

    }

    /**
     * dispatch data to listeners
     */
    private void dispatchRtcm(RtcmSnippet rtcmBean) {

        if (config != null && config.getRtcmHandler() != null) {
            config.getRtcmHandler().sendData(rtcmBean);
        }

        for (Map.Entry<RtcmListener, RtcmHandler> entry : rtcmListeners
                .entrySet()) {
            RtcmHandler handler = entry.getValue();
            handler.sendData(rtcmBean);
        }
    }

}
