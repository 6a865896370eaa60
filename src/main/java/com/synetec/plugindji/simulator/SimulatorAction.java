/*
 * A command that switches the aircraft's simulator on or off according to a SimulatorMessage. On
 * execute it picks start or stop from the message's enabled flag and builds the start data from
 * the message position. It then subscribes and only logs the outcome, so nothing is reported back
 * to the caller.
 */
package com.synetec.plugindji.simulator;

import com.synetec.datastructs.Position;
import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.rxcontrol.FlightControllerRx;
import com.synetec.plugindji.messages.SimulatorMessage;

import dji.common.flightcontroller.simulator.InitializationData;
import dji.common.model.LocationCoordinate2D;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

import io.reactivex.Completable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action which starts or stops the simulation mode.
 */
public class SimulatorAction extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SimulatorAction.class);

    private final FlightControllerRx controller;
    private final SimulatorMessage simulatorMessage;

    public SimulatorAction(final BaseProduct baseProduct, final SimulatorMessage simulatorMessage) {
        // The product must be an Aircraft, or this cast throws ClassCastException when the command
        // is built.
        this.controller = new FlightControllerRx((Aircraft) baseProduct);
        this.simulatorMessage = simulatorMessage;
    }

    private InitializationData createInitializationData() {
        // The latitude and longitude of the message position become the simulated start location.
        final Position position = simulatorMessage.getPosition();

        return InitializationData.createInstance(
                new LocationCoordinate2D(
                        position.getLatitude(), position.getLongitude()
                ), 50, 10);
    }

    private Completable startOrStopSimulator() {
        if (this.simulatorMessage.getEnabled()) {
            return this.controller.startSimulator(createInitializationData());
        } else {
            return this.controller.stopSimulator();
        }
    }

    @Override
    public void execute() {
        // Subscribing here is what sends the SDK call. Completion and errors are only logged, so a
        // failure never leaves execute.
        startOrStopSimulator().subscribe(
                () -> log.info("Simulator action complete."),
                throwable -> log.error("Simulator action error.", throwable)
        );
    }
}
