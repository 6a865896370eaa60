// Stand-in for the DJI Mobile SDK (a device SDK): one reading of a camera storage (SD card or internal).
package dji.common.camera;

public class StorageState {

    private final SettingsDefinitions.StorageLocation storageLocation;
    private final int remainingSpaceInMB;
    private final long availableCaptureCount;

    public StorageState(SettingsDefinitions.StorageLocation storageLocation, int remainingSpaceInMB, long availableCaptureCount) {
        this.storageLocation = storageLocation;
        this.remainingSpaceInMB = remainingSpaceInMB;
        this.availableCaptureCount = availableCaptureCount;
    }

    /** The simulated card is always in place and formatted. */
    public boolean isInserted() {
        return true;
    }

    public boolean isFormatted() {
        return true;
    }

    public boolean isInvalidFormat() {
        return false;
    }

    public boolean hasError() {
        return false;
    }

    public boolean isFull() {
        return availableCaptureCount == 0;
    }

    public int getRemainingSpaceInMB() {
        return remainingSpaceInMB;
    }

    public SettingsDefinitions.StorageLocation getStorageLocation() {
        return storageLocation;
    }

    public long getAvailableCaptureCount() {
        return availableCaptureCount;
    }

    public interface Callback {
        void onUpdate(StorageState state);
    }
}
