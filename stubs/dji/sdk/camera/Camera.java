// Stand-in for the DJI Mobile SDK (a device SDK): the simulated aircraft's camera. It shoots photos onto its SD card
// (single, at intervals, or when a mission asks) and reports its state and storage.
package dji.sdk.camera;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.StorageState;
import dji.common.camera.SystemState;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.SimClock;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

import java.util.concurrent.ScheduledFuture;

/**
 * Keeps the camera's mode, photo settings and SD card space in fields and answers through
 * SimClock; storage and system state reach the app only when tick() is called, unlike the SDK,
 * whose camera pushes them itself.
 */
public class Camera extends BaseComponent {

    public static final String DisplaynamePhantom4ProCamera = "Phantom 4 Pro Camera";
    public static final String DisplaynamePhantom4PV2Camera = "Phantom 4 Pro V2 Camera";
    public static final String DisplaynamePhantom4AdvancedCamera = "Phantom 4 Advanced Camera";
    public static final String DisplayNameMavicProCamera = "Mavic Pro Camera";
    public static final String DisplayNameX4S = "Zenmuse X4S";
    public static final String DisplayNameX5 = "Zenmuse X5";
    public static final String DisplayNameX5R = "Zenmuse X5R";
    public static final String DisplayNameX5S = "Zenmuse X5S";
    public static final String DisplayNameZ3 = "Zenmuse Z3";
    public static final String DisplayNameZ30 = "Zenmuse Z30";
    public static final String DisplayNameXT = "Zenmuse XT";

    /** A 20-megapixel JPEG. */
    private static final int PHOTO_MB = 8;
    private static final int UNTIL_STOPPED = 255;

    private final String displayName;
    private final MediaManager mediaManager = new MediaManager();
    private volatile MediaFile.Callback mediaFileCallback;
    private volatile StorageState.Callback storageStateCallback;
    private volatile SystemState.Callback systemStateCallback;
    private volatile SettingsDefinitions.CameraMode mode = SettingsDefinitions.CameraMode.SHOOT_PHOTO;
    private volatile SettingsDefinitions.ShootPhotoMode shootPhotoMode = SettingsDefinitions.ShootPhotoMode.SINGLE;
    private volatile SettingsDefinitions.PhotoTimeIntervalSettings intervalSettings =
            new SettingsDefinitions.PhotoTimeIntervalSettings(UNTIL_STOPPED, 2);
    private volatile ScheduledFuture<?> intervalShooting;
    /**
     * Starts at a fixed 30,000 MB free and loses exactly PHOTO_MB per photo, where a real card
     * reports its own space and photo sizes vary.
     */
    private int remainingSpaceInMB = 30_000;
    private int lastIndex;

    public Camera(String displayName) {
        // Every camera here reports this one fixed firmware version.
        super("01.10.00.90");
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    /** The simulated camera records onto its SD card only. */
    public boolean isInternalStorageSupported() {
        return false;
    }

    public void setMediaFileCallback(MediaFile.Callback callback) {
        mediaFileCallback = callback;
    }

    public void setStorageStateCallBack(StorageState.Callback callback) {
        storageStateCallback = callback;
    }

    public void setSystemStateCallback(SystemState.Callback callback) {
        systemStateCallback = callback;
    }

    public void setMode(SettingsDefinitions.CameraMode mode, CommonCallbacks.CompletionCallback callback) {
        this.mode = mode;
        SimClock.reply(callback, null);
    }

    /** The simulated camera records onto its SD card only. */
    public void setStorageLocation(SettingsDefinitions.StorageLocation location, CommonCallbacks.CompletionCallback callback) {
        SimClock.reply(callback, location == SettingsDefinitions.StorageLocation.SDCARD ? null : DJIError.COMMON_UNSUPPORTED);
    }

    public void setShootPhotoMode(SettingsDefinitions.ShootPhotoMode mode, CommonCallbacks.CompletionCallback callback) {
        shootPhotoMode = mode;
        SimClock.reply(callback, null);
    }

    public void setPhotoTimeIntervalSettings(SettingsDefinitions.PhotoTimeIntervalSettings settings,
                                             CommonCallbacks.CompletionCallback callback) {
        intervalSettings = settings;
        SimClock.reply(callback, null);
    }

    public synchronized void startShootPhoto(CommonCallbacks.CompletionCallback callback) {
        if (mode != SettingsDefinitions.CameraMode.SHOOT_PHOTO || isShootingInterval()
                || remainingSpaceInMB < PHOTO_MB) {
            SimClock.reply(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        SimClock.reply(callback, null);
        if (shootPhotoMode == SettingsDefinitions.ShootPhotoMode.SINGLE) {
            SimClock.post(this::takePhoto);
        } else {
            int count = intervalSettings.getCaptureCount();
            int[] taken = {0};
            intervalShooting = SimClock.every(SimClock.wallMillis(Math.max(1, intervalSettings.getTimeIntervalInSeconds())), () -> {
                if (takePhoto() == null || (count != UNTIL_STOPPED && ++taken[0] >= count)) {
                    intervalShooting.cancel(false);
                }
            });
        }
    }

    public synchronized void stopShootPhoto(CommonCallbacks.CompletionCallback callback) {
        boolean shooting = isShootingInterval();
        if (shooting) {
            intervalShooting.cancel(false);
        }
        SimClock.reply(callback, shooting ? null : DJIError.COMMON_EXECUTION_FAILED);
    }

    /** Stand-in internals: shoots one photo onto the SD card; null when the card is full. */
    public MediaFile takePhoto() {
        MediaFile file;
        synchronized (this) {
            if (remainingSpaceInMB < PHOTO_MB) {
                return null;
            }
            remainingSpaceInMB -= PHOTO_MB;
            file = mediaManager.record(++lastIndex);
        }
        MediaFile.Callback callback = mediaFileCallback;
        if (callback != null) {
            callback.onNewFile(file);
        }
        return file;
    }

    /** Stand-in internals: one tick of the aircraft's clock. */
    public void tick() {
        StorageState.Callback storage = storageStateCallback;
        if (storage != null) {
            int remaining = remainingSpaceInMB;
            storage.onUpdate(new StorageState(SettingsDefinitions.StorageLocation.SDCARD, remaining, remaining / PHOTO_MB));
        }
        SystemState.Callback system = systemStateCallback;
        if (system != null) {
            system.onUpdate(new SystemState(mode, isShootingInterval()));
        }
    }

    private boolean isShootingInterval() {
        ScheduledFuture<?> shooting = intervalShooting;
        return shooting != null && !shooting.isDone();
    }
}
