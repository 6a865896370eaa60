/*
 * Adds per-message delivery to the inherited telemetry-port callback.
 */
package com.synetec.libplugins.client;

import com.synetec.libplugins.protocol.Message;

public interface MessageListener extends TelemetryPortListener {

    void onMessage(Message message);
}
