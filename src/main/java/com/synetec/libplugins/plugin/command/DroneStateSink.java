/*
 * Response sink that also publishes drone state; CommandServer implements it.
 */
package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.protocol.message.DroneStateMessage;

public interface DroneStateSink extends ResponseSink {

     /**publish new drone state */
    void send(DroneStateMessage droneState);

}
