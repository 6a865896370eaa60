/*
 * Logs the DJI SDK version and the plugin version when a product connects, then requests firmware
 * versions from the flight controller, camera, battery and AirLink through their Rx wrappers and
 * logs each answer. Each request is subscribed on its own and its subscription is discarded. As a
 * result, none is cancelled on disconnect, and the log lines appear in whatever order the fetches
 * complete. A failed fetch logs a warning with the error message only.
 */
package com.synetec.plugindji.monitor.impl;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.plugindji.BuildConfig;
import com.synetec.plugindji.connection.ProductListener;
import com.synetec.plugindji.rxcontrol.AirLinkRx;
import com.synetec.plugindji.rxcontrol.BatteryRx;
import com.synetec.plugindji.rxcontrol.CameraRx;
import com.synetec.plugindji.rxcontrol.FlightControllerRx;

import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs firmware version just after connecting to drone.
 */
@SuppressWarnings("unused")
public class FirmwareVersionLogger implements ProductListener {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(FirmwareVersionLogger.class);

    /**
     * Success logs at debug level. Failure logs the message at warn level without a stack trace
     * and does not stop the other fetches.
     */
    private void logCameraFirmware(BaseProduct product) {
        new CameraRx(product.getCamera()).fetchFirmwareVersion().subscribe(
                version -> LOGGER.debug("Camera firmware version: {}", version),
                error -> LOGGER.warn("Camera firmware version error: {}", error.getMessage()));
    }

    private void logFlightControllerVersion(BaseProduct product) {
        // Called for an Aircraft only.
        new FlightControllerRx((Aircraft) product).fetchFirmwareVersion().subscribe(
                version -> LOGGER.debug("Flight controller version: {}", version),
                error -> LOGGER.warn("Flight controller version error: {}", error.getMessage()));
    }

    @Override
    public void onProductConnected(BaseProduct product) {
        // The SDK version comes from the DJISDKManager singleton, and the plugin version from the
        // BuildConfig name and code.
        LOGGER.debug("DJI SDK version: {}", DJISDKManager.getInstance().getSDKVersion());
        LOGGER.debug("Plugin DJI version: {} v.{}",
                BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
        // Flight controller first, for an Aircraft only: other products have none to cast to.
        if (product instanceof Aircraft) {
            logFlightControllerVersion(product);
        }
        logCameraFirmware(product);
        logBatteryFirmware(product);
        logAirLinkFirmware(product);
    }

    /**
     * Follows the same pattern as the camera fetch, using the product's AirLink.
     */
    private void logAirLinkFirmware(BaseProduct product) {
        new AirLinkRx(product.getAirLink()).fetchFirmwareVersion().subscribe(
                version -> LOGGER.debug("AirLink firmware version: {}", version),
                error -> LOGGER.warn("AirLink firmware version error: {}", error.getMessage()));
    }

    /**
     * Follows the same pattern again, using the product's battery.
     */
    private void logBatteryFirmware(BaseProduct product) {
        new BatteryRx(product.getBattery()).fetchFirmwareVersion().subscribe(
                s -> LOGGER.debug("Battery firmware version: {}", s),
                error -> LOGGER.warn("Battery firmware version error: {}", error.getMessage()));
    }

    @Override
    public void onProductDisconnected(BaseProduct product) {
        // do nothing
    }

    @Override
    public void onDatabaseDownload() {
        // do nothing
    }

    @Override
    public void onError(ErrorDescriptor error) {
        // do nothing
    }
}
