package com.synetec.libplugins.client;

import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

/**
 * Default class for classes that want to receive partial information for messages.
 */
public class EmptyMessageListener implements MessageListener {

    /**
     * Does nothing, so subclasses override only the callbacks they need.
     */
    @Override
    public void onMessage(Message message) {
    }

    @Override
    public void onTelemetryPort(TelemetryTCPPort telemetryTCPPort) {
    }

}
