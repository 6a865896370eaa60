package com.synetec.libplugins.client;

/**
 * Listener for the channel state.
 */
public interface ChannelStateListener {

    /**
     * Called once the reliable channel has sent the connect command.
     */
    void onConnected();

    void onError();

    void onNotInstalled();
}
