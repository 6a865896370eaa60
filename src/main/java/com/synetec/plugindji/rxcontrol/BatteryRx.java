package com.synetec.plugindji.rxcontrol;

import com.synetec.plugindji.rxdji.callbacks.SingleResultCallback;

import dji.sdk.battery.Battery;

import io.reactivex.Single;

/**
 * Wraps DJI SDK Battery class with RX API.
 *
 * @see Battery
 */
public class BatteryRx {
    private final Battery battery;

    public BatteryRx(Battery battery) {
        this.battery = battery;
    }

    /**
     * Asynchronously retrieve the firmware version.
     *
     * @return An observable returning the firmware version.
     */
    public Single<String> fetchFirmwareVersion() {
        // Nothing runs until subscription; each subscriber triggers its own SDK request.
        return Single.create(emitter -> {
            // The SDK callback delivers the version or error to the emitter.
            battery.getFirmwareVersion(new SingleResultCallback<>(emitter));
        });
    }
}
