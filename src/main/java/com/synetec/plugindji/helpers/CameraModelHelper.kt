/*
 * Maps a DJI camera's display name, or a camera system state, to per-model settings and yes/no
 * flags. Every model check reads camera?.displayName and falls back to defaultDisplayName when the
 * camera is null, so a missing camera gets each method's default result rather than an exception.
 * The methods are stateless lookups exposed to Java as static calls and can be called in any
 * order.
 */
package com.synetec.plugindji.helpers

import dji.common.camera.SettingsDefinitions
import dji.common.camera.SystemState
import dji.sdk.camera.Camera
import kotlin.jvm.JvmStatic

object CameraModelHelper {

    /**
     * Value given to the interval for the listed models other than the Phantom 4 Pro name; it
     * equals the starting 0, so those models and unlisted ones all get 0.
     */
    private const val defaultValue = 0
    private var defaultDisplayName = "Unknown"
    private val defaultAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3
    /**
     * Factor returned for any name not matched in getCameraFactor, including the fallback name of
     * a null camera.
     */
    private var defaultFactor = 2f
    /**
     * Interval returned only for the Phantom 4 Pro camera name.
     */
    private var defaultCount = 38

    /**
     * True only for JPEG, radiometric JPEG and the three 14-bit TIFF formats; every other format
     * yields false.
     */
    @JvmStatic
    fun isSupportedPhotoFormat(photoFileFormat: SettingsDefinitions.PhotoFileFormat): Boolean {
        var isSupported: Boolean
        when (photoFileFormat) {
            SettingsDefinitions.PhotoFileFormat.JPEG, SettingsDefinitions.PhotoFileFormat.RADIOMETRIC_JPEG, SettingsDefinitions.PhotoFileFormat.TIFF_14_BIT, SettingsDefinitions.PhotoFileFormat.TIFF_14_BIT_LINEAR_LOW_TEMP_RESOLUTION, SettingsDefinitions.PhotoFileFormat.TIFF_14_BIT_LINEAR_HIGH_TEMP_RESOLUTION -> {
                isSupported = true
            }
            else -> {
                isSupported = false
            }
        }
        return isSupported
    }

    /**
     * Returns 5 for the X5, X5R and Z3 names, 3 for XT and 2 otherwise; e.g. a null camera
     * resolves to "Unknown", matches none and gets 2.
     */
    @JvmStatic
    fun getCameraFactor(camera: Camera?): Float {
        var factor = defaultFactor
        val displayName = camera?.displayName ?: defaultDisplayName
        if (Camera.DisplayNameX5 == displayName
                || Camera.DisplayNameX5R == displayName
                || Camera.DisplayNameZ3 == displayName) {
            factor = 5f
        } else if (Camera.DisplayNameXT == displayName) {
            factor = 3f
        }
        return factor
    }

    /**
     * The three Phantom 4 names and the X4S name give 3:2; any other name, including that of a
     * null camera, gives 4:3.
     */
    @JvmStatic
    fun getAspectRatio(camera: Camera?): SettingsDefinitions.PhotoAspectRatio {
        var legacyAspectRatio = defaultAspectRatio
        val displayName = camera?.displayName ?: defaultDisplayName
        if (Camera.DisplaynamePhantom4ProCamera == displayName
                || Camera.DisplaynamePhantom4PV2Camera == displayName
                || Camera.DisplaynamePhantom4AdvancedCamera == displayName
                || Camera.DisplayNameX4S == displayName) {
            legacyAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_3_2
        }
        return legacyAspectRatio
    }

    /**
     * False only for the Z30 and XT names; a null camera counts as standard because the fallback
     * name matches neither.
     */
    @JvmStatic
    fun isStandardCamera(camera: Camera?): Boolean {
        val displayName = camera?.displayName ?: defaultDisplayName
        return Camera.DisplayNameZ30 != displayName && Camera.DisplayNameXT != displayName
    }

    /**
     * A null camera gives true, as the fallback name differs from the X5 name.
     */
    @JvmStatic
    fun isNotX5Camera(camera: Camera?): Boolean {
        val displayName = camera?.displayName ?: defaultDisplayName
        return Camera.DisplayNameX5 != displayName
    }

    /**
     * True for the three Phantom 4 names checked first; any other name returns false.
     */
    @JvmStatic
    fun isPhantom4Camera(camera: Camera?): Boolean {
        var isPhantom4Camera: Boolean
        val displayName = camera?.displayName ?: defaultDisplayName
        if (Camera.DisplaynamePhantom4ProCamera == displayName
                || Camera.DisplaynamePhantom4PV2Camera == displayName
                || Camera.DisplaynamePhantom4AdvancedCamera == displayName) {
            isPhantom4Camera = true
        } else {
            isPhantom4Camera = Camera.DisplayNameX4S == displayName
                    || Camera.DisplayNameX5 == displayName
                    || Camera.DisplayNameX5S == displayName
                    || Camera.DisplayNameX5R == displayName
                    || Camera.DisplayNameZ3 == displayName
            isPhantom4Camera = false
        }
        return isPhantom4Camera
    }

    /**
     * True only when the name equals the Mavic Pro camera name; every other name, including the
     * fallback, returns false.
     */
    @JvmStatic
    fun isMavicProCamera(camera: Camera?): Boolean {
        var isMavicProCamera: Boolean
        val displayName = camera?.displayName ?: defaultDisplayName
        if (Camera.DisplayNameMavicProCamera == displayName) {
            isMavicProCamera = true
        } else {
            isMavicProCamera = Camera.DisplaynamePhantom4ProCamera == displayName
                    || Camera.DisplaynamePhantom4PV2Camera == displayName
                    || Camera.DisplaynamePhantom4AdvancedCamera == displayName
                    || Camera.DisplayNameX4S == displayName
                    || Camera.DisplayNameX5 == displayName
                    || Camera.DisplayNameX5S == displayName
                    || Camera.DisplayNameX5R == displayName
            isMavicProCamera = false
        }
        return isMavicProCamera
    }

    /**
     * Only the Phantom 4 Pro name yields defaultCount (38); the other listed names and any
     * unlisted name yield 0.
     */
    @JvmStatic
    fun getIntervalForCamera(camera: Camera?): Int {
        var intervalsize = 0
        val displayName = camera?.displayName ?: defaultDisplayName
        if (Camera.DisplaynamePhantom4ProCamera == displayName) {
            intervalsize = defaultCount
        } else if (Camera.DisplayNameX4S == displayName
                || Camera.DisplayNameX5 == displayName
                || Camera.DisplayNameX5S == displayName
                || Camera.DisplayNameX5R == displayName
                || Camera.DisplayNameZ3 == displayName
                || Camera.DisplaynamePhantom4PV2Camera == displayName
                || Camera.DisplaynamePhantom4AdvancedCamera == displayName) {
            intervalsize = defaultValue
        }
        return intervalsize
    }

    /**
     * False for a null state; otherwise true when interval, burst or RAW burst shooting is active,
     * and no other shooting flag is read.
     */
    @JvmStatic
    fun isPhotoCaptureInProgress(state: SystemState?): Boolean {
        var isShootingPhoto = false
        if (state != null) {
            if (state.isShootingIntervalPhoto || state.isShootingBurstPhoto || state.isShootingRAWBurstPhoto) {
                isShootingPhoto = true
            }
        }
        return isShootingPhoto
    }

    /**
     * A null state reads as not recording.
     */
    @JvmStatic
    fun isVideoRecording(state: SystemState?): Boolean {
        var isRecording = false
        if (state != null) {
            isRecording = state.isRecording
        }
        return isRecording
    }
}
