// Stand-in for the DJI Mobile SDK (a device SDK): the simulated aircraft, a Phantom 4 Pro landed at its home point.
// While connected, its clock ticks: the flight controller flies, the batteries drain, and the components call back
// the state callbacks the app set (flight controller, gimbal and remote controller every tick, battery, charge and
// camera every tenth).
package dji.sdk.products;

import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.remotecontroller.HardwareState;
import dji.sdk.airlink.AirLink;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.base.SimClock;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.concurrent.ScheduledFuture;

public class Aircraft extends BaseProduct {

    private final FlightController flightController = new FlightController(new LocationCoordinate2D(46.5197, 6.6323), 12);
    /** The Phantom's P-S-A switch rests on P, its GPS mode. */
    private final RemoteController remoteController = new RemoteController(HardwareState.FlightModeSwitch.POSITION_THREE);
    private final Battery battery = new Battery();
    private final Camera camera = new Camera(Camera.DisplaynamePhantom4ProCamera);
    private final Gimbal gimbal = new Gimbal();
    private final AirLink airLink = new AirLink();
    private volatile ScheduledFuture<?> clock;
    private long ticks;

    public Aircraft(DJISDKManager.SDKManagerCallback callback) {
    }

    @Override
    public Model getModel() {
        return Model.PHANTOM_4_PRO;
    }

    @Override
    public String getFirmwarePackageVersion() {
        // A fixed package version here; on a device the SDK reports the one the connected aircraft
        // runs.
        return "01.00.0720";
    }

    public FlightController getFlightController() {
        return flightController;
    }

    public RemoteController getRemoteController() {
        return remoteController;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public Battery getBattery() {
        return battery;
    }

    @Override
    public AirLink getAirLink() {
        return airLink;
    }

    @Override
    public Gimbal getGimbal() {
        return gimbal;
    }

    @Override
    public boolean isConnected() {
        ScheduledFuture<?> current = clock;
        return current != null && !current.isDone();
    }

    /** Stand-in internals: the components in the order of {@link ComponentKey}. */
    public BaseComponent[] components() {
        return new BaseComponent[] {flightController, remoteController, battery, camera, gimbal, airLink};
    }

    /** Stand-in internals: the link comes up and the clock starts. */
    public synchronized void connect() {
        if (!isConnected()) {
            clock = SimClock.every(SimClock.TICK_MS, this::tick);
        }
    }

    /** Stand-in internals: the link goes down; the aircraft reports nothing more. */
    public synchronized void disconnect() {
        if (clock != null) {
            clock.cancel(false);
        }
    }

    private void tick() {
        boolean slow = ticks++ % 10 == 0;
        double seconds = SimClock.TICK_SECONDS;
        flightController.tick(seconds);
        gimbal.tick(flightController.getState().getAttitude().yaw);
        remoteController.tick(seconds, slow);
        battery.tick(seconds, flightController.getState().areMotorsOn(), slow);
        if (slow) {
            camera.tick();
        }
    }
}
