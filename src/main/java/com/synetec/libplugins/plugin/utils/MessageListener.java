/*
 * Callback that receives one protocol Message per onMessage call.
 */
package com.synetec.libplugins.plugin.utils;

import com.synetec.libplugins.protocol.Message;

public interface MessageListener {
    void onMessage(Message message);
}
