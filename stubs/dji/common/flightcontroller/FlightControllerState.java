// Stand-in for the DJI Mobile SDK (a device SDK): one reading of the flight controller's state.
package dji.common.flightcontroller;

import dji.common.model.LocationCoordinate2D;

/**
 * Holds ten readings, far fewer than the DJI SDK's class, which also reports such things as
 * isFlying() and the GPS signal level.
 */
public class FlightControllerState {

    private final FlightMode flightMode;
    private final boolean motorsOn;
    private final Attitude attitude;
    private final LocationCoordinate3D aircraftLocation;
    private final LocationCoordinate2D homeLocation;
    private final int goHomeHeight;
    private final int satelliteCount;
    private final float velocityX;
    private final float velocityY;
    private final float velocityZ;

    public FlightControllerState(FlightMode flightMode, boolean motorsOn, Attitude attitude,
                                 LocationCoordinate3D aircraftLocation, LocationCoordinate2D homeLocation,
                                 int goHomeHeight, int satelliteCount, float velocityX, float velocityY, float velocityZ) {
        this.flightMode = flightMode;
        this.motorsOn = motorsOn;
        this.attitude = attitude;
        this.aircraftLocation = aircraftLocation;
        this.homeLocation = homeLocation;
        this.goHomeHeight = goHomeHeight;
        this.satelliteCount = satelliteCount;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
    }

    public FlightMode getFlightMode() {
        return flightMode;
    }

    public boolean areMotorsOn() {
        return motorsOn;
    }

    public Attitude getAttitude() {
        return attitude;
    }

    public LocationCoordinate3D getAircraftLocation() {
        return aircraftLocation;
    }

    public LocationCoordinate2D getHomeLocation() {
        return homeLocation;
    }

    public int getGoHomeHeight() {
        return goHomeHeight;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    /** North speed in m/s. */
    public float getVelocityX() {
        return velocityX;
    }

    /** East speed in m/s. */
    public float getVelocityY() {
        return velocityY;
    }

    /** Downward speed in m/s. */
    public float getVelocityZ() {
        return velocityZ;
    }

    public interface Callback {
        void onUpdate(FlightControllerState state);
    }
}
