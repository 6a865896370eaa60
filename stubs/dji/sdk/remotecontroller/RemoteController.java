// Stand-in for the DJI Mobile SDK (a device SDK): the simulated remote controller, its switch in the position of
// the GPS mode, its battery draining.
package dji.sdk.remotecontroller;

import dji.common.remotecontroller.BatteryState;
import dji.common.remotecontroller.HardwareState;
import dji.sdk.base.BaseComponent;

public class RemoteController extends BaseComponent {

    /** Percent per simulated second: a charge lasts four hours. */
    private static final double DRAIN = 100.0 / 14_400;

    private final HardwareState.FlightModeSwitch flightModeSwitch;
    private volatile HardwareState.HardwareStateCallback hardwareStateCallback;
    private volatile BatteryState.Callback chargeRemainingCallback;
    private double charge = 100;

    public RemoteController(HardwareState.FlightModeSwitch flightModeSwitch) {
        super("01.00.01.34");
        this.flightModeSwitch = flightModeSwitch;
    }

    public void setHardwareStateCallback(HardwareState.HardwareStateCallback callback) {
        hardwareStateCallback = callback;
    }

    public void setChargeRemainingCallback(BatteryState.Callback callback) {
        chargeRemainingCallback = callback;
    }

    /** Stand-in internals: one tick of the aircraft's clock. Nobody presses the go-home button. */
    public void tick(double seconds, boolean report) {
        charge = Math.max(0, charge - seconds * DRAIN);
        HardwareState.HardwareStateCallback hardware = hardwareStateCallback;
        if (hardware != null) {
            hardware.onUpdate(new HardwareState(new HardwareState.Button(false), flightModeSwitch));
        }
        BatteryState.Callback battery = chargeRemainingCallback;
        if (report && battery != null) {
            battery.onUpdate(new BatteryState((int) Math.ceil(charge)));
        }
    }
}
