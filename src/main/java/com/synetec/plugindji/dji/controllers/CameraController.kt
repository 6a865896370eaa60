package com.synetec.plugindji.dji.controllers

import com.synetec.plugindji.rxcontrol.CameraRx
import dji.common.camera.SettingsDefinitions
import dji.common.camera.SystemState
import dji.sdk.camera.Camera
import io.reactivex.Completable

/**
 * The camera's jobs: a single shot, interval shooting and the set-up checked before take-off. Each first puts the
 * camera in photo mode unless its last known state shows it there.
 */
class CameraController(camera: Camera?) {

    private val cameraRx = CameraRx(camera)

    /**
     * A null state, or a null mode, counts as not being in photo mode and triggers setCameraMode.
     */
    private fun ensurePhotoMode(state: SystemState?): Completable =
        if (state?.mode == SettingsDefinitions.CameraMode.SHOOT_PHOTO) Completable.complete()
        else cameraRx.setCameraMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO)

    /**
     * The andThen arguments are built at call time. None of them reaches the camera until the
     * previous step completes, and the first failure stops the rest.
     */
    fun takePicture(state: SystemState?): Completable =
        ensurePhotoMode(state)
            .andThen(cameraRx.setShootPhotoMode(SettingsDefinitions.ShootPhotoMode.SINGLE))
            .andThen(cameraRx.startShootPhoto())

    /**
     * Order matters: photo mode, then INTERVAL, then the count and interval settings, then start.
     * count and intervalSeconds are passed through unchecked.
     */
    fun startIntervalShooting(state: SystemState?, count: Int, intervalSeconds: Int): Completable =
        ensurePhotoMode(state)
            .andThen(cameraRx.setShootPhotoMode(SettingsDefinitions.ShootPhotoMode.INTERVAL))
            .andThen(cameraRx.setPhotoTimeIntervalSettings(
                SettingsDefinitions.PhotoTimeIntervalSettings(count, intervalSeconds)))
            .andThen(cameraRx.startShootPhoto())

    /**
     * Leaves the shoot photo mode at INTERVAL. The next takePicture sets SINGLE again.
     */
    fun stopIntervalShooting(): Completable = cameraRx.stopShootPhoto()

    /** Photo mode, and the storage location when one is given. */
    fun configure(state: SystemState, storageLocation: SettingsDefinitions.StorageLocation?): Completable =
        ensurePhotoMode(state)
            .andThen(storageLocation?.let { cameraRx.setStorageLocation(it) } ?: Completable.complete())
}
