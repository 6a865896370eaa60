/*
 * Delivers account activation status to a StatusListener on the thread of the given Looper,
 * through the status messages that MessageHandler queues; the account id and name are only stored
 * for their getters.
 */
package com.qx.wz.dj.rtcm;

import android.os.Looper;

public class ActiveStatusHandler extends MessageHandler<StatusListener, Object> {

    private String accountId;
    private String accountName;

    public ActiveStatusHandler(StatusListener statusListener,
                               String accountId, String accountName, Looper looper) {
        super(statusListener, looper);
        this.accountId = accountId;
        this.accountName = accountName;
    }

    @Override
    protected void onStatus(int status, String message) {
        // Runs on the looper thread, after MessageHandler.handleMessage has turned a null message
        // into the text "null".
        super.onStatus(status, message);
        listener.onActiveStatusChanged(status, message);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

}
