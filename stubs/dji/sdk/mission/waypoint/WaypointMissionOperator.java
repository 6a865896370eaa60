// Stand-in for the DJI Mobile SDK (a device SDK): loads, uploads and flies waypoint missions on the simulated
// aircraft. READY_TO_UPLOAD -> (upload, a step per waypoint) UPLOADING -> READY_TO_EXECUTE -> (start; a landed
// aircraft takes off first) EXECUTING <-> EXECUTION_PAUSED -> READY_TO_UPLOAD once the last waypoint is done, the
// mission is stopped, or the aircraft goes home or lands. Listeners hear of each upload step, of each execution
// step (a tick) and of the finish. Every call runs on the SDK's thread, in order.
package dji.sdk.mission.waypoint;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.mission.waypoint.WaypointExecutionProgress;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionExecuteState;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionFlightPathMode;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.mission.waypoint.WaypointUploadProgress;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.base.SimClock;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

public class WaypointMissionOperator {

    private static final long UPLOAD_STEP_MS = 20;

    private final List<WaypointMissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Only the upload and execution states are ever set here: a lost link leaves the state as it
     * was, unlike the SDK's operator, which also reports DISCONNECTED and RECOVERING.
     */
    private volatile WaypointMissionState state = WaypointMissionState.READY_TO_UPLOAD;
    private WaypointMission mission;
    private ScheduledFuture<?> timer;
    /** -2 before the upload, -1 once the mission's summary is uploaded, then the last waypoint uploaded. */
    private int uploadedIndex;
    private float autoFlightSpeed;
    private boolean takingOff;
    private int target;
    private boolean reached;
    private int nextAction;
    private double metresSincePhoto;

    public WaypointMissionState getCurrentState() {
        return state;
    }

    public void addListener(WaypointMissionOperatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WaypointMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    /** Null when the mission keeps the aircraft's limits and is loaded. */
    public DJIError loadMission(WaypointMission mission) {
        if (state != WaypointMissionState.READY_TO_UPLOAD && state != WaypointMissionState.READY_TO_EXECUTE) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        DJIError error = mission == null ? DJIError.COMMON_PARAM_INVALID : mission.checkParameters();
        if (error == null) {
            SimClock.post(() -> {
                this.mission = mission;
                state = WaypointMissionState.READY_TO_UPLOAD;
            });
        }
        return error;
    }

    public void uploadMission(CommonCallbacks.CompletionCallback callback) {
        upload(callback, true);
    }

    /** Carries on an upload that a lost link broke off. */
    public void retryUploadMission(CommonCallbacks.CompletionCallback callback) {
        upload(callback, false);
    }

    public void startMission(CommonCallbacks.CompletionCallback callback) {
        SimClock.post(() -> {
            Aircraft aircraft = aircraft();
            FlightMode mode = aircraft == null ? null : aircraft.getFlightController().getState().getFlightMode();
            DJIError error = aircraft == null ? DJIError.COMMON_DISCONNECTED
                    : state != WaypointMissionState.READY_TO_EXECUTE || mode == FlightMode.GPS_WAYPOINT
                    ? DJIError.COMMON_EXECUTION_FAILED : busy(mode);
            SimClock.reply(callback, error);
            if (error != null) {
                return;
            }
            state = WaypointMissionState.EXECUTING;
            autoFlightSpeed = mission.getAutoFlightSpeed();
            target = 0;
            reached = false;
            nextAction = 0;
            metresSincePhoto = 0;
            FlightController flightController = aircraft.getFlightController();
            takingOff = !flightController.getState().areMotorsOn();
            if (takingOff) {
                flightController.startTakeoff(null);
            } else {
                flightController.enterMode(FlightMode.GPS_WAYPOINT);
            }
            listeners.forEach(WaypointMissionOperatorListener::onExecutionStart);
            timer = SimClock.every(SimClock.TICK_MS, this::executionStep);
        });
    }

    public void stopMission(CommonCallbacks.CompletionCallback callback) {
        SimClock.post(() -> {
            boolean running = state == WaypointMissionState.EXECUTING || state == WaypointMissionState.EXECUTION_PAUSED;
            SimClock.reply(callback, running ? null : DJIError.COMMON_EXECUTION_FAILED);
            if (running) {
                finish(DJIMissionError.STOPPED_BY_USER);
            }
        });
    }

    /** The aircraft hovers until the mission resumes. */
    public void pauseMission(CommonCallbacks.CompletionCallback callback) {
        change(WaypointMissionState.EXECUTING, WaypointMissionState.EXECUTION_PAUSED, callback);
    }

    public void resumeMission(CommonCallbacks.CompletionCallback callback) {
        change(WaypointMissionState.EXECUTION_PAUSED, WaypointMissionState.EXECUTING, callback);
    }

    /** Applies to waypoints without a speed of their own; up to the mission's maximum speed. */
    public void setAutoFlightSpeed(float speed, CommonCallbacks.CompletionCallback callback) {
        SimClock.post(() -> {
            DJIError error = state != WaypointMissionState.EXECUTING && state != WaypointMissionState.EXECUTION_PAUSED
                    ? DJIError.COMMON_EXECUTION_FAILED
                    : Math.abs(speed) > mission.getMaxFlightSpeed() ? DJIError.COMMON_PARAM_INVALID : null;
            if (error == null) {
                autoFlightSpeed = speed;
            }
            SimClock.reply(callback, error);
        });
    }

    private void change(WaypointMissionState from, WaypointMissionState to, CommonCallbacks.CompletionCallback callback) {
        SimClock.post(() -> {
            boolean allowed = state == from;
            if (allowed) {
                state = to;
            }
            SimClock.reply(callback, allowed ? null : DJIError.COMMON_EXECUTION_FAILED);
        });
    }

    private void upload(CommonCallbacks.CompletionCallback callback, boolean fromStart) {
        SimClock.post(() -> {
            DJIError error = aircraft() == null ? DJIError.COMMON_DISCONNECTED
                    : mission == null || state != WaypointMissionState.READY_TO_UPLOAD ? DJIError.COMMON_EXECUTION_FAILED : null;
            SimClock.reply(callback, error);
            if (error == null) {
                if (fromStart) {
                    uploadedIndex = -2;
                }
                state = WaypointMissionState.UPLOADING;
                timer = SimClock.every(UPLOAD_STEP_MS, this::uploadStep);
            }
        });
    }

    private void uploadStep() {
        DJIError error = null;
        if (aircraft() == null) {
            error = DJIError.COMMON_DISCONNECTED;
            state = WaypointMissionState.READY_TO_UPLOAD;
        } else if (++uploadedIndex == mission.getWaypointCount() - 1) {
            state = WaypointMissionState.READY_TO_EXECUTE;
        }
        if (state != WaypointMissionState.UPLOADING) {
            timer.cancel(false);
        }
        WaypointMissionUploadEvent event = new WaypointMissionUploadEvent(state,
                new WaypointUploadProgress(uploadedIndex >= -1, uploadedIndex, mission.getWaypointCount()), error);
        listeners.forEach(listener -> listener.onUploadUpdate(event));
    }

    private void executionStep() {
        Aircraft aircraft = aircraft();
        if (aircraft == null) {
            return; // the link is down: nothing is heard of the aircraft until it comes back
        }
        FlightController flightController = aircraft.getFlightController();
        FlightMode mode = flightController.getState().getFlightMode();
        if (takingOff && mode == FlightMode.AUTO_TAKEOFF) {
            progress(WaypointMissionExecuteState.INITIALIZING);
            return;
        }
        if (takingOff && mode == FlightMode.GPS_ATTI) {
            flightController.enterMode(FlightMode.GPS_WAYPOINT);
            mode = FlightMode.GPS_WAYPOINT;
        }
        takingOff = false;
        if (mode != FlightMode.GPS_WAYPOINT) {
            DJIError error = busy(mode);
            finish(error != null ? error : DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        double seconds = SimClock.TICK_SECONDS;
        Waypoint waypoint = mission.getWaypointList().get(target);
        if (state == WaypointMissionState.EXECUTION_PAUSED) {
            LocationCoordinate3D here = flightController.getState().getAircraftLocation();
            flightController.moveTo(here.getLatitude(), here.getLongitude(), here.getAltitude(), 0, seconds);
        } else if (!reached) {
            if (mission.isGimbalPitchRotationEnabled()) {
                aircraft.getGimbal().setPitch(waypoint.gimbalPitch);
            }
            double before = flightController.getDistanceFlown();
            // The aircraft always flies a straight line to the target, facing its direction of
            // travel, and the mission's heading mode and go-to-first-waypoint mode are not read;
            // with the SDK's SAFELY mode, by contrast, a lower aircraft first climbs to the first
            // waypoint's altitude.
            reached = flightController.moveTo(waypoint.coordinate.getLatitude(), waypoint.coordinate.getLongitude(),
                    waypoint.altitude, waypoint.speed > 0 ? waypoint.speed : autoFlightSpeed, seconds);
            shootAlongLeg(aircraft, flightController.getDistanceFlown() - before);
            // The flight path mode changes only the state that is reported: a curved mission is
            // flown on the same straight legs, whereas the SDK rounds the corners at waypoints by
            // their corner radius.
            progress(mission.getFlightPathMode() == WaypointMissionFlightPathMode.CURVED
                    ? WaypointMissionExecuteState.CURVE_MODE_MOVING : WaypointMissionExecuteState.MOVING);
        } else if (nextAction < waypoint.waypointActions.size()) {
            WaypointAction action = waypoint.waypointActions.get(nextAction);
            // Any action other than START_TAKE_PHOTO is carried out as a gimbal pitch to its
            // parameter, and each action takes one tick; the SDK's action types also include STAY,
            // which hovers for the given time, and ROTATE_AIRCRAFT, among others.
            if (action.actionType == WaypointActionType.START_TAKE_PHOTO) {
                aircraft.getCamera().takePhoto();
            } else {
                aircraft.getGimbal().setPitch(action.actionParam);
            }
            progress(nextAction++ == 0 ? WaypointMissionExecuteState.BEGIN_ACTION : WaypointMissionExecuteState.DOING_ACTION);
        } else {
            if (nextAction > 0) {
                progress(WaypointMissionExecuteState.FINISHED_ACTION);
            }
            reached = false;
            nextAction = 0;
            metresSincePhoto = 0;
            if (++target == mission.getWaypointCount()) {
                finish(null);
            }
        }
    }

    /** Photos every shootPhotoDistanceInterval metres from the waypoint left behind. */
    private void shootAlongLeg(Aircraft aircraft, double metres) {
        float interval = target > 0 ? mission.getWaypointList().get(target - 1).shootPhotoDistanceInterval : 0;
        if (interval <= 0) {
            return;
        }
        metresSincePhoto += metres;
        for (; metresSincePhoto >= interval; metresSincePhoto -= interval) {
            aircraft.getCamera().takePhoto();
        }
    }

    private void progress(WaypointMissionExecuteState executeState) {
        WaypointMissionExecutionEvent event = new WaypointMissionExecutionEvent(
                new WaypointExecutionProgress(target, reached, executeState, mission.getWaypointCount()));
        listeners.forEach(listener -> listener.onExecutionUpdate(event));
    }

    /** The aircraft goes home if the finished mission says so, and hovers otherwise. */
    private void finish(DJIError error) {
        timer.cancel(false);
        state = WaypointMissionState.READY_TO_UPLOAD;
        Aircraft aircraft = aircraft();
        if (aircraft != null && aircraft.getFlightController().getState().getFlightMode() == FlightMode.GPS_WAYPOINT) {
            // Only GO_HOME is honoured, and only when the mission ends without error; any other
            // finished action leaves the aircraft hovering, whereas the SDK also lands for
            // AUTO_LAND and flies back for GO_FIRST_WAYPOINT.
            if (error == null && mission.getFinishedAction() == WaypointMissionFinishedAction.GO_HOME) {
                aircraft.getFlightController().startGoHome(null);
            } else {
                aircraft.getFlightController().enterMode(FlightMode.GPS_ATTI);
            }
        }
        listeners.forEach(listener -> listener.onExecutionFinish(error));
    }

    private static DJIError busy(FlightMode mode) {
        return mode == FlightMode.AUTO_TAKEOFF ? DJIMissionError.AIRCRAFT_TAKING_OFF
                : mode == FlightMode.AUTO_LANDING ? DJIMissionError.AIRCRAFT_LANDING
                : mode == FlightMode.GO_HOME ? DJIMissionError.AIRCRAFT_GOING_HOME : null;
    }

    private static Aircraft aircraft() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        return product instanceof Aircraft ? (Aircraft) product : null;
    }
}
