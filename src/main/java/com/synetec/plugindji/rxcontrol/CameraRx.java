/*
 * Turns the camera's callback-style calls into RxJava streams: each method builds a Completable or
 * Single whose create block makes the camera call only when subscribed, passing it a callback
 * object built from the emitter. Nothing runs until subscription, and each new subscription
 * repeats the camera call, so chaining with andThen, as CameraController does, sends the calls one
 * after another.
 */
package com.synetec.plugindji.rxcontrol;

import com.synetec.plugindji.rxdji.callbacks.DjiCompletionCallback;
import com.synetec.plugindji.rxdji.callbacks.SingleResultCallback;

import dji.common.camera.SettingsDefinitions;
import dji.sdk.camera.Camera;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Wraps DJI SDK Camera class with RX API. A null camera fails every stream on subscription.
 *
 * @see Camera
 */
public class CameraRx {
    private final Camera camera;

    public CameraRx(Camera camera) {
        this.camera = camera;
    }

    /**
     * @return true if a camera was given.
     */
    public boolean isConnected() {
        return camera != null;
    }

    public Single<String> fetchFirmwareVersion() {
        // A Single rather than a Completable because the firmware version is a value; the emitter
        // is wrapped in SingleResultCallback for the camera to report through.
        return Single.create(emitter -> camera.getFirmwareVersion(new SingleResultCallback<>(emitter)));
    }

    public Completable setCameraMode(SettingsDefinitions.CameraMode mode) {
        // CameraController calls this before each shot unless the camera's last known mode is
        // already SHOOT_PHOTO.
        return Completable.create(emitter -> camera.setMode(mode, new DjiCompletionCallback(emitter)));
    }

    public Completable setShootPhotoMode(SettingsDefinitions.ShootPhotoMode mode) {
        return Completable.create(emitter -> camera.setShootPhotoMode(mode, new DjiCompletionCallback(emitter)));
    }

    public Completable setPhotoTimeIntervalSettings(SettingsDefinitions.PhotoTimeIntervalSettings settings) {
        return Completable.create(emitter -> camera.setPhotoTimeIntervalSettings(settings, new DjiCompletionCallback(emitter)));
    }

    public Completable setStorageLocation(SettingsDefinitions.StorageLocation location) {
        return Completable.create(emitter -> camera.setStorageLocation(location, new DjiCompletionCallback(emitter)));
    }

    public Completable startShootPhoto() {
        return Completable.create(emitter -> camera.startShootPhoto(new DjiCompletionCallback(emitter)));
    }

    public Completable stopShootPhoto() {
        return Completable.create(emitter -> camera.stopShootPhoto(new DjiCompletionCallback(emitter)));
    }
}
