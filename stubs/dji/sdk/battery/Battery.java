// Stand-in for the DJI Mobile SDK (a device SDK): the simulated aircraft's battery, which drains as it flies.
package dji.sdk.battery;

import dji.common.battery.BatteryState;
import dji.sdk.base.BaseComponent;

public class Battery extends BaseComponent {

    /** Percent per simulated second: a full battery lasts 30 minutes of flight, or 14 hours on the ground. */
    private static final double FLYING_DRAIN = 100.0 / 1800;
    private static final double IDLE_DRAIN = 100.0 / 50_400;

    private volatile BatteryState.Callback callback;
    private double charge = 100;

    public Battery() {
        super("01.00.00.40");
    }

    public void setStateCallback(BatteryState.Callback callback) {
        this.callback = callback;
    }

    /** Stand-in internals: one tick of the aircraft's clock. */
    public void tick(double seconds, boolean motorsOn, boolean report) {
        charge = Math.max(0, charge - seconds * (motorsOn ? FLYING_DRAIN : IDLE_DRAIN));
        BatteryState.Callback current = callback;
        if (report && current != null) {
            current.onUpdate(new BatteryState((int) Math.ceil(charge)));
        }
    }
}
