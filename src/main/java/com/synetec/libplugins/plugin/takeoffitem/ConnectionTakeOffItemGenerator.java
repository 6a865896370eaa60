/*
 * Reports whether the drone link is connected as a pre-takeoff check item. After initialize
 * subscribes the listener, each ConnectionStateMessage sets the state to succeeded when connected
 * and failed otherwise. publish() then pushes a freshly built item through the linked publisher.
 * getTakeoffItem maps the current state to an item with localized text, so a list built before any
 * message shows the unknown text. destroy unsubscribes that same listener instance.
 */
package com.synetec.libplugins.plugin.takeoffitem;

import android.content.Context;
import android.content.res.Resources;

import app.env.AppContextHolder;
import app.env.core.R;

import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemState;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.plugin.utils.MessageListener;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;

public class ConnectionTakeOffItemGenerator extends TakeOffItemGenerator {
    //region members
    private MessageDispatcher messageDispatcher;

    /**
     * Held in a field so initialize and destroy subscribe and unsubscribe the same instance. Any
     * other message type is ignored and publishes nothing.
     */
    private MessageListener listener = (message) -> {
        if (message instanceof ConnectionStateMessage) {
            ConnectionState.State connState = ((ConnectionStateMessage) message).getConnectionState().getState();

            // Every state other than CONNECTED counts as failed, not only an explicit disconnect.
            if (connState == ConnectionState.State.CONNECTED) {
                state = TakeOffItemState.STATE_SUCCEEDED;
            } else {
                state = TakeOffItemState.STATE_FAILED;
            }
            // Sends the update only while a publisher is linked; otherwise the new state is kept
            // for the next getTakeoffItem call.
            publish();
        }
    };

    /**
     * Starts unknown, so the initial list reports the connection as not yet known until the first
     * message arrives.
     */
    private TakeOffItemState state = TakeOffItemState.STATE_UNKNOWN;
    //endregion

    public ConnectionTakeOffItemGenerator(MessageDispatcher messageDispatcher) {
        this.messageDispatcher = messageDispatcher;
    }

    //region override methods
    @Override
    public void destroy() {
        messageDispatcher.unsubscribe(listener);
    }

    @Override
    public TakeOffItem getTakeoffItem() {
        // Strings are resolved from the application context on each call rather than cached.
        Context context = AppContextHolder.getAppContext();
        Resources resources = context.getResources();
        switch (state) {
            case STATE_SUCCEEDED:
                return new TakeOffItem(ITEM_ID, state, resources.getString(R.string.takeoffitem_connection_success));
            case STATE_FAILED:
                return new TakeOffItem(ITEM_ID, state, resources.getString(R.string.takeoffitem_connection_failed));
        }

        // Reached for STATE_UNKNOWN and for any other state, such as in-progress or warning.
        return new TakeOffItem(ITEM_ID, state, resources.getString(R.string.takeoffitem_connection_unknown));
    }

    @Override
    public void initialize() {
        messageDispatcher.subscribe(listener);
    }

    //endregion

    //region Constants
    private static final String ITEM_ID = "SYNETEC-CONNECTION";
    //endregion
}
