package com.synetec.plugindji.rxcontrol;

import com.synetec.plugindji.rxdji.callbacks.SingleResultCallback;

import dji.sdk.airlink.AirLink;

import io.reactivex.Single;

/**
 * Wraps DJI SDK AirLink class with RX API.
 *
 * @see AirLink
 */
public class AirLinkRx {
    private final AirLink airLink;

    public AirLinkRx(AirLink airLink) {
        this.airLink = airLink;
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
            airLink.getFirmwareVersion(new SingleResultCallback<>(emitter));
        });
    }
}
