/*
 * Moves status and data events onto the thread of a given Looper. sendStatus and sendData queue a
 * Message on a Handler bound to that Looper, and handleMessage, running there, calls onStatus or
 * onData, which subclasses override to reach their listener.
 */
package com.qx.wz.dj.rtcm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler<Listener, Data> implements Handler.Callback {

    Handler handler;
    Listener listener;
    /**
     * The two what codes only need to differ from each other, since each instance owns its own
     * Handler.
     */
    final int STATUS_WHAT = 0x1;
    final int DATA_WHAT = 0x2;

    public MessageHandler(Listener listener, Looper looper) {
        handler = new Handler(looper, this);
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    protected void sendStatus(int status, String message) {
        // The status goes in arg1 and the message text in obj; arg2 is unused.
        Message.obtain(handler, STATUS_WHAT, status, 0, message).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DATA_WHAT:
                // Unchecked cast; obj must be of the Data type the subclass declares.
                Data data = (Data) msg.obj;
                onData(data);
                break;
            case STATUS_WHAT:
                // A null obj is converted via ObjectUtils.stringOf before reaching onStatus.
                String  message = ObjectUtils.stringOf(msg.obj);
                onStatus(msg.arg1, message);
                break;

            default:
                break;
        }

        // Returning false lets the Handler go on to its own handleMessage as well.
        return false;
    }

    protected void sendData(Data data) {
        Message.obtain(handler, DATA_WHAT, data).sendToTarget();
    }

    protected void onStatus(int status, String message) {

    }

    protected void onData(Data data) {

    }

}
