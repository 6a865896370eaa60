/*
 * Package-private events that PluginConnector's service connection reports back to PluginClient.
 */
package com.synetec.libplugins.client;

import android.view.Surface;

interface PluginCallback {

    void onServiceDisconnected();

    void onBindFailed();

    void onSurfaceReady(Surface surface);

    void onTelemetryPort(int port);
}
