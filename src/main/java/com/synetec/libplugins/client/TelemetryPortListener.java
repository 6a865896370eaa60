package com.synetec.libplugins.client;

import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

/**
 * Any class that wants to receive the telemetry port must implement the
 * callback onTelemetryPort()
 */
public interface TelemetryPortListener {

    /**
     * Receives the port reported by the plugin for the telemetry channel.
     */
    void onTelemetryPort(TelemetryTCPPort telemetryTCPPort);
}
