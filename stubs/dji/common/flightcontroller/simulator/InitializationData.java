// Stand-in for the DJI Mobile SDK (a device SDK): where and how the flight simulator starts.
package dji.common.flightcontroller.simulator;

import dji.common.model.LocationCoordinate2D;

public final class InitializationData {

    private final LocationCoordinate2D location;
    private final int satelliteCount;

    private InitializationData(LocationCoordinate2D location, int satelliteCount) {
        this.location = location;
        this.satelliteCount = satelliteCount;
    }

    public static InitializationData createInstance(LocationCoordinate2D location, int updateFrequency, int satelliteCount) {
        // The simulated aircraft reports its state at its own rate: the update frequency is not used.
        return new InitializationData(location, satelliteCount);
    }

    public LocationCoordinate2D getLocation() {
        return location;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }
}
