// Stand-in for the DJI Mobile SDK (a device SDK): the aircraft battery's charge.
package dji.common.battery;

public class BatteryState {

    private final int chargeRemainingInPercent;

    public BatteryState(int chargeRemainingInPercent) {
        this.chargeRemainingInPercent = chargeRemainingInPercent;
    }

    public int getChargeRemainingInPercent() {
        return chargeRemainingInPercent;
    }

    public interface Callback {
        void onUpdate(BatteryState state);
    }
}
