// Stand-in for the DJI Mobile SDK (a device SDK): the camera settings.
package dji.common.camera;

/**
 * Holds fewer constants than the DJI SDK's enums; CameraMode here has no RECORD_VIDEO or PLAYBACK,
 * for one.
 */
public class SettingsDefinitions {

    public enum StorageLocation {
        SDCARD, INTERNAL_STORAGE
    }

    public enum CameraMode {
        SHOOT_PHOTO, MEDIA_DOWNLOAD
    }

    public enum ShootPhotoMode {
        SINGLE, INTERVAL
    }

    public enum PhotoAspectRatio {
        RATIO_4_3, RATIO_3_2
    }

    public enum PhotoFileFormat {
        JPEG, RADIOMETRIC_JPEG, TIFF_14_BIT, TIFF_14_BIT_LINEAR_LOW_TEMP_RESOLUTION, TIFF_14_BIT_LINEAR_HIGH_TEMP_RESOLUTION
    }

    public static class PhotoTimeIntervalSettings {

        private final int captureCount;
        private final int timeIntervalInSeconds;

        /** A capture count of 255 shoots until stopped. */
        public PhotoTimeIntervalSettings(int captureCount, int timeIntervalInSeconds) {
            this.captureCount = captureCount;
            this.timeIntervalInSeconds = timeIntervalInSeconds;
        }

        public int getCaptureCount() {
            return captureCount;
        }

        public int getTimeIntervalInSeconds() {
            return timeIntervalInSeconds;
        }
    }
}
