/*
 * Listens for plugin protocol messages and reacts only to custom messages whose JSON payload is a
 * media-created notice. For those, it passes the file name and identifier to the plugin's
 * onPictureTaken. Every other message type and payload type is ignored.
 */
package com.synetec.plugindji.mission.messages;

import com.synetec.libplugins.plugin.utils.MessageListener;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.message.response.CustomMessage;
import com.synetec.plugindji.PluginDji;
import com.synetec.plugindji.messages.CustomMessageDJI;
import com.synetec.plugindji.messages.CustomMessageSerializer;
import com.synetec.plugindji.messages.MediaCreatedMessage;

public class CustomMessageHandler implements MessageListener {

    private PluginDji missionSink;

    public CustomMessageHandler(PluginDji sink) {
        missionSink = sink;
    }

    @Override
    public void onMessage(Message message) {
        switch (message.getType()) {
            case CUSTOM_MESSAGE:
                // The cast relies on every CUSTOM_MESSAGE-typed message being a CustomMessage
                // instance.
                handleCustomMessage((CustomMessage) message);
                break;
            default:
                break;
        }
    }

    private void handleCustomMessage(CustomMessage message) {
        // The response string is parsed as JSON into a typed payload, and payload.getType decides
        // the cast below.
        final CustomMessageDJI payload = CustomMessageSerializer.fromJson(message.getResponse());
        switch (payload.getType()) {
            case MEDIA_CREATED:
                handleMediaCreated((MediaCreatedMessage) payload);
                break;
            default:
                break;
        }
    }

    private void handleMediaCreated(MediaCreatedMessage message) {
        missionSink.onPictureTaken(message.getFileName(), message.getIdentifier());
    }
}
