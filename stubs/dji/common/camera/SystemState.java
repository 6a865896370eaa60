// Stand-in for the DJI Mobile SDK (a device SDK): one reading of the camera's state.
package dji.common.camera;

public class SystemState {

    private final SettingsDefinitions.CameraMode mode;
    private final boolean shootingIntervalPhoto;

    public SystemState(SettingsDefinitions.CameraMode mode, boolean shootingIntervalPhoto) {
        this.mode = mode;
        this.shootingIntervalPhoto = shootingIntervalPhoto;
    }

    public SettingsDefinitions.CameraMode getMode() {
        return mode;
    }

    public boolean isShootingIntervalPhoto() {
        return shootingIntervalPhoto;
    }

    /** The simulated camera shoots no bursts. */
    public boolean isShootingBurstPhoto() {
        return false;
    }

    public boolean isShootingRAWBurstPhoto() {
        return false;
    }

    /** The simulated camera records no video. */
    public boolean isRecording() {
        return false;
    }

    public boolean hasError() {
        return false;
    }

    public interface Callback {
        void onUpdate(SystemState state);
    }
}
