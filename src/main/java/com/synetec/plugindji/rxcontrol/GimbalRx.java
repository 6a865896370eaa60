/*
 * Turns the gimbal's callback-based rotate call into an RxJava Completable that finishes or fails
 * with the SDK's result.
 */
package com.synetec.plugindji.rxcontrol;

import com.synetec.plugindji.rxdji.callbacks.DjiCompletionCallback;

import dji.common.gimbal.Rotation;
import dji.sdk.gimbal.Gimbal;

import io.reactivex.Completable;

/**
 * Wraps DJI SDK Gimbal class with RX API.
 */
public class GimbalRx {

    private final Gimbal gimbal;

    public GimbalRx(Gimbal gimbal) {
        this.gimbal = gimbal;
    }

    /**
     * Rotates the gimbal.
     */
    public Completable rotate(Rotation rotation) {
        // Nothing reaches the gimbal until subscription, and each subscription sends a new rotate
        // call.
        return Completable.create(emitter -> {
            gimbal.rotate(rotation, new DjiCompletionCallback(emitter));
        });
    }
}
