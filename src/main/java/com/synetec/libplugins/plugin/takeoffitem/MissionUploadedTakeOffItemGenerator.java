/*
 * Turns the outcome of a mission upload into a pre-takeoff check item. After initialize subscribes
 * the listener, each MissionUploadedMessage marks the item succeeded when it carries no error and
 * failed otherwise. The rebuilt item is then published through the linked publisher. Until such a
 * message arrives, the item reports in-progress. destroy unsubscribes the same listener instance.
 */
package com.synetec.libplugins.plugin.takeoffitem;

import android.content.Context;
import android.content.res.Resources;

import app.env.AppContextHolder;
import app.env.core.R;

import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemState;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.plugin.utils.MessageListener;
import com.synetec.libplugins.protocol.message.response.MissionUploadedMessage;

public class MissionUploadedTakeOffItemGenerator extends TakeOffItemGenerator {
    //region Constants
    private static final String ITEM_ID = "SYNETEC-MISSIONUPLOADED";
    //endregion

    //region members
    private MessageDispatcher messageDispatcher;

    /**
     * Other message types are ignored. A later upload result overwrites an earlier one and is
     * published again.
     */
    private MessageListener listener = (message) -> {
        if (message instanceof MissionUploadedMessage) {

            if (!((MissionUploadedMessage) message).hasError()) {
                state = TakeOffItemState.STATE_SUCCEEDED;
            } else {
                state = TakeOffItemState.STATE_FAILED;
            }
            publish();
        }
    };

    /**
     * Starts in progress rather than unknown, so the initial list shows the upload as pending.
     */
    private TakeOffItemState state = TakeOffItemState.STATE_IN_PROGRESS;
    //endregion

    //region override methods
    public MissionUploadedTakeOffItemGenerator(MessageDispatcher messageDispatcher) {
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void destroy() {
        messageDispatcher.unsubscribe(listener);
    }

    @Override
    public TakeOffItem getTakeoffItem() {
        Context context = AppContextHolder.getAppContext();
        Resources resources = context.getResources();

        switch (state) {
            // A warning shares the failed text; the listener itself only ever sets succeeded or
            // failed.
            case STATE_WARNING:
            case STATE_FAILED:
                return new TakeOffItem(ITEM_ID, state, resources.getString(R.string.takeoffitem_mission_uploaded_failed));
            case STATE_SUCCEEDED:
                return new TakeOffItem(ITEM_ID, state, resources.getString(R.string.takeoffitem_mission_uploaded_success));
            // Covers STATE_IN_PROGRESS, the initial value, and any state not listed above.
            default:
                return new TakeOffItem(ITEM_ID, state, resources.getString(R.string.takeoffitem_mission_uploaded_progress));
        }
    }

    @Override
    public void initialize() {
        messageDispatcher.subscribe(listener);
    }

    //endregion
}
