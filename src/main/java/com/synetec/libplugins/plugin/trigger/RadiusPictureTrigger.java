/*
 * Drives distance-spaced pictures during a waypoint mission from drone messages. Flying-state
 * messages enable the wrapped DistanceTrigger only while in a waypoint mission, and position
 * messages feed it. When it fires, the listener stores its callback and starts the take-picture
 * command on a new thread. A later PICTURE_TAKEN message completes that stored callback, reporting
 * success when the message has no error. At most one callback is pending; a new trigger first
 * fails the previous one.
 */
package com.synetec.libplugins.plugin.trigger;

import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.plugin.command.chain.CommandDispatcher;
import com.synetec.libplugins.plugin.utils.MessageListener;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadiusPictureTrigger implements MessageListener {
    final private static Logger LOGGER = LoggerFactory.getLogger(RadiusPictureTrigger.class);

    private PictureTrigger trigger;
    /**
     * Callback of the single outstanding request; null when nothing is waiting for PICTURE_TAKEN.
     */
    private PictureTrigger.ResultCallback pendingCallback;
    private Mission mission;
    private CommandDispatcher commandHandler;

    public RadiusPictureTrigger(final Mission mission, CommandDispatcher commandHandler) {
        this.mission = mission;
        this.commandHandler = commandHandler;

        LOGGER.trace("Creating radius picture trigger with interval: " + mission.getTriggerInterval());
        // The mission's trigger interval is passed as the minimum distance between pictures.
        this.trigger = new DistanceTrigger(new PictureTrigger.Listener() {
            @Override
            public void onTrigger(PictureTrigger.ResultCallback callback) {
                // An unanswered earlier request is reported as failed, so DistanceTrigger drops
                // its position and may photograph that spot again.
                if (pendingCallback != null) {
                    pendingCallback.onResult(false);
                }
                pendingCallback = callback;
                // The picture request runs on its own thread, so onTrigger returns without blocking
                // the caller of onPosition.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RadiusPictureTrigger.this.commandHandler.takePicture().execute();
                    }
                }).start();
            }
        }, mission.getTriggerInterval());
    }

    /**
     * The casts depend on the type tag matching the message class. Any other type falls through
     * the switch untouched.
     */
    @Override
    public void onMessage(Message message) {
        MessageType type = message.getType();
        switch (type) {
            case POSITION:
                trigger.onPosition(((PositionMessage) message).getPosition());
                break;

            case FLYING_STATE:
                FlyingStateType flyingStateType = ((FlyingStateMessage) message).getFlyingStateType();

                // Any other flying state disables the trigger, so positions are ignored and
                // requestTrigger refuses until a waypoint mission is reported again.
                trigger.setEnabled(isInWaypointMission(flyingStateType));
                break;

            case PICTURE_TAKEN:
                boolean success = !((PictureTakenMessage) message).hasError();
                if (pendingCallback != null) {
                    LOGGER.trace("Notifying picture trigger that picture success =  " + success);
                    pendingCallback.onResult(success);
                } else {
                    LOGGER.trace("PICTURE_TAKEN processed but no callback!");
                }
                // Cleared even when no callback was pending, so each PICTURE_TAKEN answers at most
                // one request.
                pendingCallback = null;
                break;
        }
    }

    private boolean isInWaypointMission(FlyingStateType flyingStateType) {
        return flyingStateType == FlyingStateType.IN_WAYPOINT_MISSION;
    }
}
