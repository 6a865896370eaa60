// Stand-in for the DJI Mobile SDK (a device SDK): the flight simulator; starting it puts the landed aircraft where
// the app asks, with the satellites it asks for.
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.simulator.InitializationData;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.SimClock;

public class Simulator {

    private final FlightController flightController;
    private volatile boolean started;

    Simulator(FlightController flightController) {
        this.flightController = flightController;
    }

    public void start(InitializationData data, CommonCallbacks.CompletionCallback callback) {
        SimClock.post(() -> {
            boolean placed = flightController.placeLanded(data.getLocation(), data.getSatelliteCount());
            started |= placed;
            SimClock.reply(callback, placed ? null : DJIError.COMMON_EXECUTION_FAILED);
        });
    }

    public boolean isSimulatorActive() {
        return started;
    }

    public void stop(CommonCallbacks.CompletionCallback callback) {
        SimClock.post(() -> {
            SimClock.reply(callback, started ? null : DJIError.COMMON_EXECUTION_FAILED);
            started = false;
        });
    }
}
