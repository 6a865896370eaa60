// Stand-in for the DJI Mobile SDK (a device SDK): the simulated aircraft's compass, calibrated.
package dji.sdk.flightcontroller;

public class Compass {

    Compass() {
    }

    /**
     * Always false here; the SDK reports the compass's actual state.
     */
    public boolean hasError() {
        return false;
    }
}
