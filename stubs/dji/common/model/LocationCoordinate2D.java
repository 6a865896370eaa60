// Stand-in for the DJI Mobile SDK (a device SDK): a latitude and longitude in degrees.
package dji.common.model;

public class LocationCoordinate2D {

    private final double latitude;
    private final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
