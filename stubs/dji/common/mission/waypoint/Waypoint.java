// Stand-in for the DJI Mobile SDK (a device SDK): a waypoint of a mission.
package dji.common.mission.waypoint;

import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.List;

public class Waypoint {

    private static final int MAX_ACTIONS = 15;

    public LocationCoordinate2D coordinate;
    /** Metres above the take-off point. */
    public float altitude;
    public int heading;
    public float cornerRadiusInMeters = 0.2f;
    /** Used when the mission has gimbal pitch rotation enabled. */
    public float gimbalPitch;
    /** 0 flies at the mission's auto flight speed. */
    public float speed;
    /** Metres between photos on the way from this waypoint to the next; 0 takes none. */
    public float shootPhotoDistanceInterval;
    public List<WaypointAction> waypointActions = new ArrayList<>();

    public Waypoint(double latitude, double longitude, float altitude) {
        this.coordinate = new LocationCoordinate2D(latitude, longitude);
        this.altitude = altitude;
    }

    public boolean addAction(WaypointAction action) {
        if (waypointActions.size() >= MAX_ACTIONS) {
            return false;
        }
        return waypointActions.add(action);
    }
}
