/*
 * Attaches the reporter to an aircraft's flight controller, remote controller, battery, camera and
 * gimbal callbacks when a product connects. onProductConnected turns each attachment into a
 * Completable, adds a log-and-retry policy, subscribes it and keeps the subscription in one shared
 * CompositeDisposable. onProductDisconnected clears that composite, which cancels any retry still
 * waiting. Database-download and error callbacks are ignored here.
 */
package com.synetec.plugindji.monitor.impl;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.plugindji.PluginDji;
import com.synetec.plugindji.connection.ProductListener;

import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges DJI low-level callback interface with our high-level uses.
 *
 * <p>It also hosts all the components that take care of certain aspects of our
 * aircraft state. The lifecycle of this object is going to handle the lifecycle of
 * all the sub components we need to monitor all the different aspects of the drone.</p>
 */
public class AircraftStateMonitor implements ProductListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(AircraftStateMonitor.class);

    /**
     * Pause before an attachment that threw is run again. There is no cap on attempts, so one that
     * keeps failing retries every 100 ms until the product disconnects.
     */
    private static final int RETRY_DELAY_MS = 100;
    /**
     * Holds every attachment subscription of the current connection. It is cleared, not disposed,
     * so it can be reused on the next connection.
     */
    private final CompositeDisposable disposables;
    private final PluginDji reporter;

    public AircraftStateMonitor(PluginDji reporter) {
        disposables = new CompositeDisposable();
        this.reporter = reporter;
    }

    @SuppressWarnings("unused")
    private Completable observeBattery(Aircraft aircraft) {
        // Wrapping the work in fromAction means nothing touches the aircraft until subscription.
        // Any exception from the lookup or the registration becomes an error that the retry policy
        // handles.
        return Completable.fromAction(() -> aircraft
                .getBattery()
                .setStateCallback(reporter::onBatteryState));
    }

    private Completable observeCamera(Aircraft aircraft) {
        return Completable.fromAction(() -> {
            Camera camera = aircraft.getCamera();
            camera.setMediaFileCallback(reporter::onMediaFileCreated);
            camera.setStorageStateCallBack(reporter::onStorageState);
            camera.setSystemStateCallback(reporter::onSystemState);
            reporter.setSdCardInserted(camera.isInternalStorageSupported());
        });
    }

    private Completable observeFlightController(Aircraft product) {
        return Completable.fromAction(() -> {
            FlightController fc = product.getFlightController();
            fc.setStateCallback(reporter::onFlightControllerState);
            // Pushes the current state at once, so the reporter has a value before the first
            // callback fires.
            reporter.onFlightControllerState(fc.getState());
        });
    }

    private Completable observeGimbal(Aircraft aircraft) {
        return Completable.fromAction(() -> aircraft
                .getGimbal()
                .setStateCallback(reporter::onGimbalState));
    }

    private Completable observeRemoteController(Aircraft aircraft) {
        return Completable.fromAction(() -> {
            RemoteController remote = aircraft.getRemoteController();
            remote.setHardwareStateCallback(reporter::onHardwareState);
            // Remote charge updates go to the same reporter method name that the aircraft battery
            // uses.
            remote.setChargeRemainingCallback(reporter::onBatteryState);
        });
    }

    @Override
    public void onProductConnected(BaseProduct baseProduct) {
        // Only an Aircraft exposes these components, so any other product is logged and gets no
        // observers.
        if (isNotAircraft(baseProduct)) {
            LOGGER.error("DJIProduct is not an Aircraft!");
            return;
        }
        LOGGER.info("Aircraft detect product {}", baseProduct);
        Aircraft aircraft = (Aircraft) baseProduct;

        // Each component gets its own chain, so one that keeps failing does not hold up the
        // others. The action runs on the calling thread at subscribe time. After an error,
        // retry.delay waits 100 ms, on RxJava's computation scheduler by default, then
        // resubscribes, which reruns the whole action.
        disposables.add(observeFlightController(aircraft)
                .doOnError(error -> LOGGER.warn("FlightController error: {}", error.getMessage()))
                .retryWhen(retry -> retry.delay(RETRY_DELAY_MS, TimeUnit.MILLISECONDS))
                .subscribe());

        disposables.add(observeRemoteController(aircraft)
                .doOnError(error -> LOGGER.warn("RemoteController error: {}", error.getMessage()))
                .retryWhen(retry -> retry.delay(RETRY_DELAY_MS, TimeUnit.MILLISECONDS))
                .subscribe());

        disposables.add(observeBattery(aircraft)
                .doOnError(error -> LOGGER.warn("Battery error: {}", error.getMessage()))
                .retryWhen(retry -> retry.delay(RETRY_DELAY_MS, TimeUnit.MILLISECONDS))
                .subscribe());

        disposables.add(observeCamera(aircraft)
                .doOnError(error -> LOGGER.warn("Camera error: {}", error.getMessage()))
                .retryWhen(retry -> retry.delay(RETRY_DELAY_MS, TimeUnit.MILLISECONDS))
                .subscribe());

        disposables.add(observeGimbal(aircraft)
                .doOnError(error -> LOGGER.warn("Gimbal error: {}", error.getMessage()))
                .retryWhen(retry -> retry.delay(RETRY_DELAY_MS, TimeUnit.MILLISECONDS))
                .subscribe());
    }

    private boolean isNotAircraft(BaseProduct baseProduct) {
        return !(baseProduct instanceof Aircraft);
    }

    @Override
    public void onProductDisconnected(BaseProduct baseProduct) {
        // Clearing disposes the subscriptions and stops pending retries. It does not unregister
        // callbacks already set on the components.
        disposables.clear();
    }

    @Override
    public void onDatabaseDownload() {
    }

    @Override
    public void onError(ErrorDescriptor error) {
    }
}
