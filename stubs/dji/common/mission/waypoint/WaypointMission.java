// Stand-in for the DJI Mobile SDK (a device SDK): a waypoint mission, built by its Builder.
package dji.common.mission.waypoint;

import dji.common.error.DJIError;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Copies the Builder's waypoints and settings into a fixed mission and checks it against the
 * aircraft's limits; build() drops the heading mode and point of interest, which the SDK's mission
 * keeps and returns through getters.
 */
public final class WaypointMission {

    private static final double METRES_PER_DEGREE = 111_319.5;

    private final List<Waypoint> waypoints;
    private final float autoFlightSpeed;
    private final float maxFlightSpeed;
    private final WaypointMissionFinishedAction finishedAction;
    private final WaypointMissionFlightPathMode flightPathMode;
    private final boolean gimbalPitchRotationEnabled;

    private WaypointMission(Builder builder) {
        waypoints = Collections.unmodifiableList(new ArrayList<>(builder.waypoints));
        autoFlightSpeed = builder.autoFlightSpeed;
        maxFlightSpeed = builder.maxFlightSpeed;
        finishedAction = builder.finishedAction;
        flightPathMode = builder.flightPathMode;
        gimbalPitchRotationEnabled = builder.gimbalPitchRotationEnabled;
    }

    public List<Waypoint> getWaypointList() {
        return waypoints;
    }

    public int getWaypointCount() {
        return waypoints.size();
    }

    public float getAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    public float getMaxFlightSpeed() {
        return maxFlightSpeed;
    }

    public WaypointMissionFinishedAction getFinishedAction() {
        return finishedAction;
    }

    public WaypointMissionFlightPathMode getFlightPathMode() {
        return flightPathMode;
    }

    public boolean isGimbalPitchRotationEnabled() {
        return gimbalPitchRotationEnabled;
    }

    /**
     * The aircraft's limits: 2 to 99 waypoints, a maximum speed of 2 to 15 m/s that the auto speed does not
     * exceed, altitudes from -200 to 500 m, and 0.5 to 2000 m between neighbouring waypoints. Null when the
     * mission keeps them.
     */
    public DJIError checkParameters() {
        if (waypoints.size() < 2 || waypoints.size() > 99 || maxFlightSpeed < 2 || maxFlightSpeed > 15
                || Math.abs(autoFlightSpeed) > maxFlightSpeed) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        Waypoint previous = null;
        for (Waypoint waypoint : waypoints) {
            if (waypoint.altitude < -200 || waypoint.altitude > 500) {
                return DJIError.COMMON_PARAM_INVALID;
            }
            if (previous != null) {
                double distance = distance(previous, waypoint);
                if (distance < 0.5 || distance > 2000) {
                    return DJIError.COMMON_PARAM_INVALID;
                }
            }
            previous = waypoint;
        }
        return null;
    }

    private static double distance(Waypoint a, Waypoint b) {
        LocationCoordinate2D p = a.coordinate;
        LocationCoordinate2D q = b.coordinate;
        double north = (q.getLatitude() - p.getLatitude()) * METRES_PER_DEGREE;
        double east = (q.getLongitude() - p.getLongitude()) * METRES_PER_DEGREE * Math.cos(Math.toRadians(p.getLatitude()));
        return Math.sqrt(north * north + east * east + (b.altitude - a.altitude) * (b.altitude - a.altitude));
    }

    public static class Builder {

        private final List<Waypoint> waypoints = new ArrayList<>();
        private float autoFlightSpeed;
        private float maxFlightSpeed;
        private WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.NO_ACTION;
        private WaypointMissionFlightPathMode flightPathMode = WaypointMissionFlightPathMode.NORMAL;
        private WaypointMissionHeadingMode headingMode = WaypointMissionHeadingMode.AUTO;
        private LocationCoordinate2D pointOfInterest;
        private boolean gimbalPitchRotationEnabled;

        public Builder setGimbalPitchRotationEnabled(boolean enabled) {
            gimbalPitchRotationEnabled = enabled;
            return this;
        }

        /** The simulated aircraft always faces where it flies. */
        public Builder headingMode(WaypointMissionHeadingMode headingMode) {
            this.headingMode = headingMode;
            return this;
        }

        public Builder flightPathMode(WaypointMissionFlightPathMode flightPathMode) {
            this.flightPathMode = flightPathMode;
            return this;
        }

        public Builder autoFlightSpeed(float speed) {
            autoFlightSpeed = speed;
            return this;
        }

        public Builder maxFlightSpeed(float speed) {
            maxFlightSpeed = speed;
            return this;
        }

        public Builder setPointOfInterest(LocationCoordinate2D pointOfInterest) {
            this.pointOfInterest = pointOfInterest;
            return this;
        }

        public Builder finishedAction(WaypointMissionFinishedAction finishedAction) {
            this.finishedAction = finishedAction;
            return this;
        }

        public Builder addWaypoint(Waypoint waypoint) {
            waypoints.add(waypoint);
            return this;
        }

        public List<Waypoint> getWaypointList() {
            return waypoints;
        }

        public int getWaypointCount() {
            return waypoints.size();
        }

        public WaypointMission build() {
            return new WaypointMission(this);
        }
    }
}
