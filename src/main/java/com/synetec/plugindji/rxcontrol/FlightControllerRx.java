package com.synetec.plugindji.rxcontrol;

import com.synetec.plugindji.rxdji.callbacks.DjiCompletionCallback;
import com.synetec.plugindji.rxdji.callbacks.SingleResultCallback;

import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.simulator.InitializationData;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Wraps DJI SDK FlightController class with RX API.
 *
 * @see FlightController
 */
public class FlightControllerRx {

    private FlightController flightController;

    public FlightControllerRx(Aircraft aircraft) {
        // A null aircraft leaves flightController null, and every returned stream then fails with
        // NullPointerException on subscription.
        if (aircraft != null) {
            this.flightController = aircraft.getFlightController();
        }
    }

    /**
     * Cancel the landing process.
     *
     */
    public Completable cancelLanding() {
        return Completable.create(emitter -> {
            flightController.cancelLanding(new DjiCompletionCallback(emitter));
        });
    }

    /**
     * Cancel the takeoff process.
     *
     */
    public Completable cancelTakeoff() {
        return Completable.create(emitter -> {
            flightController.cancelTakeoff(new DjiCompletionCallback(emitter));
        });
    }

    /**
     * Asynchronously retrieve the firmware version.
     *
     * @return An observable returning the firmware version.
     */
    public Single<String> fetchFirmwareVersion() {
        return Single.create(emitter -> {
            flightController.getFirmwareVersion(new SingleResultCallback<>(emitter));
        });
    }

    /**
     * Starts the go home process.
     */
    public Completable startGoHome() {
        return Completable.create(emitter -> {
            flightController.startGoHome(new DjiCompletionCallback(emitter));
        });
    }

    /**
     * Stops the current simulation.
     */
    public Completable stopSimulator() {
        return Completable.create(emitter -> {
            // Looks up the simulator on each subscription rather than caching it.
            flightController.getSimulator().stop(new DjiCompletionCallback(emitter));
        });
    }

    /**
     * retrieves the current flight mode.
     */
    public Single<FlightMode> getFlightMode() {
        return Single.create(emitter -> {
            // Reads the cached state synchronously; it never waits on the aircraft.
            emitter.onSuccess(flightController.getState().getFlightMode());
        });
    }

    /**
     * Starts a simulation, using the given initialization data.
     */
    public Completable startSimulator(InitializationData initializationData) {
        return Completable.create(emitter -> {
            // Completes when the SDK confirms the simulator has started with the given data.
            flightController.getSimulator().start(initializationData, new DjiCompletionCallback(emitter));
        });
    }

    /**
     * stops the go home process.
     */
    public Completable cancelGoHome() {
        return Completable.create(emitter -> {
            // Completes or fails when the SDK callback reports the cancel result.
            flightController.cancelGoHome(new DjiCompletionCallback(emitter));
        });
    }

}
