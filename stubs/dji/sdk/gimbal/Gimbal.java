// Stand-in for the DJI Mobile SDK (a device SDK): the simulated aircraft's gimbal; it turns with the aircraft and
// pitches as the mission asks.
package dji.sdk.gimbal;

import dji.common.error.DJIError;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.GimbalState;
import dji.common.gimbal.Rotation;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.SimClock;

public class Gimbal extends BaseComponent {

    private volatile GimbalState.Callback callback;
    private volatile float pitch;

    public Gimbal() {
        super("01.02.00.20");
    }

    public void setStateCallback(GimbalState.Callback callback) {
        this.callback = callback;
    }

    public void rotate(Rotation rotation, CommonCallbacks.CompletionCallback callback) {
        // The rotation is ignored beyond a null check; the SDK's gimbal turns by it.
        SimClock.reply(callback, rotation == null ? DJIError.COMMON_PARAM_INVALID : null);
    }

    /** Stand-in internals: the gimbal pitches between -90 (down) and 30 degrees. */
    public void setPitch(float degrees) {
        pitch = Math.max(-90, Math.min(30, degrees));
    }

    /** Stand-in internals: one tick of the aircraft's clock. */
    public void tick(double aircraftYaw) {
        GimbalState.Callback current = callback;
        if (current != null) {
            current.onUpdate(new GimbalState(new Attitude(pitch, 0, (float) aircraftYaw)));
        }
    }
}
