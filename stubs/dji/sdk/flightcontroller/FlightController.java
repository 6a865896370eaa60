// Stand-in for the DJI Mobile SDK (a device SDK): the simulated aircraft's flight controller. It flies the aircraft
// (take-off, go-home, landing, and the legs the waypoint mission operator asks for) and reports its state.
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.Attitude;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.SimClock;

public class FlightController extends BaseComponent {

    private static final double METRES_PER_DEGREE = 111_319.5;
    private static final float TAKEOFF_ALTITUDE = 1.2f;
    /** A take-off lasts a few seconds, in AUTO_TAKEOFF all along, as a real aircraft's does. */
    private static final float TAKEOFF_SPEED = 0.3f;
    private static final float CLIMB_SPEED = 3;
    private static final float DESCENT_SPEED = 2;
    private static final float GO_HOME_SPEED = 10;
    /**
     * The go-home height is fixed at 30 metres and reported in every state, whereas on the SDK's
     * aircraft the go-home height can be set and the aircraft climbs to whatever height was set.
     */
    private static final int GO_HOME_HEIGHT = 30;

    private final Simulator simulator = new Simulator(this);
    private final Compass compass = new Compass();
    private volatile FlightControllerState.Callback callback;
    private FlightMode mode = FlightMode.GPS_ATTI;
    private boolean motorsOn;
    private double latitude;
    private double longitude;
    private float altitude;
    private double homeLatitude;
    private double homeLongitude;
    private int satellites;
    private float velocityX;
    private float velocityY;
    private float velocityZ;
    private double yaw;
    private double pitch;
    private double distanceFlown;

    public FlightController(LocationCoordinate2D location, int satellites) {
        super("03.02.44.07");
        placeLanded(location, satellites);
    }

    public void setStateCallback(FlightControllerState.Callback callback) {
        this.callback = callback;
    }

    public synchronized FlightControllerState getState() {
        // Roll is always 0 and pitch is only a nose-down figure worked out from ground speed
        // (capped at 25 degrees), whereas the SDK reports the aircraft's measured attitude; the
        // satellite count also stays at the figure the aircraft was placed with.
        return new FlightControllerState(mode, motorsOn, new Attitude(pitch, 0, yaw),
                new LocationCoordinate3D(latitude, longitude, altitude),
                new LocationCoordinate2D(homeLatitude, homeLongitude), GO_HOME_HEIGHT, satellites,
                velocityX, velocityY, velocityZ);
    }

    public Simulator getSimulator() {
        return simulator;
    }

    public Compass getCompass() {
        return compass;
    }

    /** The home point is where the aircraft takes off. */
    public synchronized void startTakeoff(CommonCallbacks.CompletionCallback callback) {
        if (answer(callback, !motorsOn)) {
            motorsOn = true;
            homeLatitude = latitude;
            homeLongitude = longitude;
            mode = FlightMode.AUTO_TAKEOFF;
        }
    }

    public synchronized void cancelTakeoff(CommonCallbacks.CompletionCallback callback) {
        if (answer(callback, mode == FlightMode.AUTO_TAKEOFF)) {
            mode = FlightMode.GPS_ATTI;
        }
    }

    public synchronized void startGoHome(CommonCallbacks.CompletionCallback callback) {
        if (answer(callback, motorsOn && mode != FlightMode.AUTO_LANDING)) {
            mode = FlightMode.GO_HOME;
        }
    }

    public synchronized void cancelGoHome(CommonCallbacks.CompletionCallback callback) {
        if (answer(callback, mode == FlightMode.GO_HOME)) {
            mode = FlightMode.GPS_ATTI;
        }
    }

    public synchronized void cancelLanding(CommonCallbacks.CompletionCallback callback) {
        if (answer(callback, mode == FlightMode.AUTO_LANDING)) {
            mode = FlightMode.GPS_ATTI;
        }
    }

    /** Stand-in internals: the mission operator takes or gives back the aircraft. */
    public synchronized void enterMode(FlightMode mode) {
        this.mode = mode;
    }

    /** Stand-in internals: metres flown since the aircraft was made. */
    public synchronized double getDistanceFlown() {
        return distanceFlown;
    }

    /** Stand-in internals: flies towards the point at the speed (m/s) for the simulated time; true once there. */
    public synchronized boolean moveTo(double latitude, double longitude, float altitude, float speed, double seconds) {
        double metresPerLongitudeDegree = METRES_PER_DEGREE * Math.cos(Math.toRadians(this.latitude));
        double north = (latitude - this.latitude) * METRES_PER_DEGREE;
        double east = (longitude - this.longitude) * metresPerLongitudeDegree;
        double up = altitude - this.altitude;
        double distance = Math.sqrt(north * north + east * east + up * up);
        double share = distance <= speed * seconds ? 1 : speed * seconds / distance;
        this.latitude += north * share / METRES_PER_DEGREE;
        this.longitude += east * share / metresPerLongitudeDegree;
        this.altitude += (float) (up * share);
        velocityX = (float) (north * share / seconds);
        velocityY = (float) (east * share / seconds);
        velocityZ = (float) (-up * share / seconds);
        distanceFlown += distance * share;
        double groundSpeed = Math.hypot(velocityX, velocityY);
        if (groundSpeed > 0.1) {
            yaw = Math.toDegrees(Math.atan2(east, north));
        }
        pitch = -Math.min(25, groundSpeed * 1.5);
        return share == 1;
    }

    /** Stand-in internals: one tick of the aircraft's clock. */
    public void tick(double seconds) {
        synchronized (this) {
            switch (mode) {
                case AUTO_TAKEOFF:
                    if (moveTo(latitude, longitude, TAKEOFF_ALTITUDE, TAKEOFF_SPEED, seconds)) {
                        mode = FlightMode.GPS_ATTI;
                    }
                    break;
                case GO_HOME:
                    double north = (homeLatitude - latitude) * METRES_PER_DEGREE;
                    double east = (homeLongitude - longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude));
                    if (Math.hypot(north, east) > 1 && altitude < GO_HOME_HEIGHT) {
                        moveTo(latitude, longitude, GO_HOME_HEIGHT, CLIMB_SPEED, seconds);
                    } else if (moveTo(homeLatitude, homeLongitude, altitude, GO_HOME_SPEED, seconds)) {
                        mode = FlightMode.AUTO_LANDING;
                    }
                    break;
                case AUTO_LANDING:
                    if (moveTo(latitude, longitude, 0, DESCENT_SPEED, seconds)) {
                        motorsOn = false;
                        mode = FlightMode.GPS_ATTI;
                    }
                    break;
                case GPS_ATTI:
                    moveTo(latitude, longitude, altitude, 0, seconds);
                    break;
                default:
                    // GPS_WAYPOINT: the mission operator flies the aircraft.
                    break;
            }
        }
        FlightControllerState.Callback current = callback;
        if (current != null) {
            current.onUpdate(getState());
        }
    }

    /** A landed aircraft can be put elsewhere (by the simulator); false when it flies. */
    synchronized boolean placeLanded(LocationCoordinate2D location, int satellites) {
        if (motorsOn) {
            return false;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = 0;
        homeLatitude = latitude;
        homeLongitude = longitude;
        this.satellites = satellites;
        return true;
    }

    private static boolean answer(CommonCallbacks.CompletionCallback callback, boolean allowed) {
        SimClock.reply(callback, allowed ? null : DJIError.COMMON_EXECUTION_FAILED);
        return allowed;
    }
}
