// Stand-in for the DJI Mobile SDK (a device SDK): the remote controller's battery charge.
package dji.common.remotecontroller;

public class BatteryState {

    private final int remainingChargeInPercent;

    public BatteryState(int remainingChargeInPercent) {
        this.remainingChargeInPercent = remainingChargeInPercent;
    }

    public int getRemainingChargeInPercent() {
        return remainingChargeInPercent;
    }

    public interface Callback {
        void onUpdate(BatteryState state);
    }
}
