/*
 * Translates connection callbacks into updates on the PluginDji reporter and events on the plugin
 * event bus. A connection sets the state to CONNECTED, hands the reporter the drone built by this
 * handler's DroneConnectionProvider and emits a DroneConnectedEvent. A disconnection sets
 * DISCONNECTED and emits a DroneDisconnectedEvent. Errors and the database-download notice reach
 * the reporter as ErrorDescriptors.
 */
package com.synetec.plugindji.monitor.impl;

import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.plugindji.PluginDji;
import com.synetec.plugindji.connection.DroneConnectionProvider;
import com.synetec.plugindji.connection.ProductListener;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.DroneConnectedEvent;
import com.synetec.plugindji.events.objects.DroneDisconnectedEvent;

import dji.sdk.base.BaseProduct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Our main product listener.
 *
 * <p>Reports connection changes of the product to the plugin and to the event bus.
 */
public class ProductConnectionHandler implements ProductListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProductConnectionHandler.class);

    private final PluginDji reporter;
    private final DroneConnectionProvider productMapper;
    private final PluginEventManager eventBus;

    /**
     * Creates a new ProductConnectionHandler.
     *
     * @param reporter the object that will receive every relevant DJI drone event
     */
    public ProductConnectionHandler(PluginDji reporter, PluginEventManager eventBus) {
        this.reporter = reporter;
        this.eventBus = eventBus;

        // Each handler owns its own provider, which is used only to map the connected product to
        // the reporter's drone.
        productMapper = new DroneConnectionProvider();
    }

    @Override
    public void onError(ErrorDescriptor error) {
        reporter.onErrorDescriptor(error);
        // Any error is also treated as a loss of connection.
        reporter.setConnectionState(new ConnectionState(ConnectionState.State.DISCONNECTED));
    }

    @Override
    public void onProductConnected(BaseProduct aircraft) {
        reporter.setConnectionState(new ConnectionState(ConnectionState.State.CONNECTED));
        reporter.setConnectedDrone(productMapper.getConnectedDrone(aircraft));
        // Emitted last, after the reporter already has the new state and drone.
        eventBus.emit(new DroneConnectedEvent(aircraft));
    }

    @Override
    public void onProductDisconnected(BaseProduct aircraft) {
        reporter.setConnectionState(new ConnectionState(ConnectionState.State.DISCONNECTED));
        eventBus.emit(new DroneDisconnectedEvent());
    }

    @Override
    public void onDatabaseDownload() {
        LOGGER.warn("Sending drone alert about database download");
        // Reported as a CONNECTION error, but unlike onError, the connection state is left
        // unchanged.
        reporter.onErrorDescriptor(new ErrorDescriptor(
                ErrorDescriptor.ErrorCode.CONNECTION,
                "The DJI SDK must download a database before connecting. " +
                        "This may take some time."));
    }
}
