/*
 * Keeps the drone's current state in a DroneState and turns each change into an outgoing message.
 * Every setter compares the new value with the stored one, returns early when nothing changed,
 * stores the value and then emits a message. Attitude, camera attitude, battery, RC battery,
 * position, satellites, velocity, home and storage go out through messageSender, while connected
 * drone, connection state, flying state, in-mission and waypoint mission state go out through
 * messageChannel. Both setMessageSender and setMessageChannel must be called before any setter
 * that uses them. setConnectionState also starts or pauses messageSender's publishing, and
 * sendAllStates replays every stored value through messageChannel.
 */
package com.synetec.libplugins.plugin;

import com.synetec.coreutils.NavValidator;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Battery;
import com.synetec.datastructs.ConnectedDrone;
import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.DroneState;
import com.synetec.datastructs.DroneStorage;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Satellites;
import com.synetec.datastructs.Velocity;
import com.synetec.datastructs.drone.DroneProperties;
import com.synetec.datastructs.mission.WaypointMissionState;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.plugin.command.DroneStateSink;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.CameraAttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageLocationMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageMessage;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.HomePointMessage;
import com.synetec.libplugins.protocol.message.dronestate.InMissionMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.RCBatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.SatellitesMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.response.WaypointMissionStateMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains the state of the drone for the plugin. On state change, it
 * informs the client via the {@link DroneStateSink} or the {@link TelemetryPublisher}.
 */
public class DroneStateHolder {
    private static final Logger LOG = LoggerFactory.getLogger(DroneStateHolder.class);

    /**
     * Single store for all values; the getters below read straight from it, and the setters write
     * to it before publishing.
     */
    protected DroneState droneState;
    /**
     * Publishes telemetry state changes to the client.
     */
    protected TelemetryPublisher messageSender;
    /**
     * Channel to state changes being sent out to the client.
     */
    protected DroneStateSink messageChannel;

    /**
     * Last position sent. Position messages are only sent when the change from it is
     * big enough. See condition on position change.
     */
    private Position lastPosition = new Position(500.0, 500.0, 500.0);

    /**
     * Neither outgoing channel is set here, so callers must set both before calling a setter or
     * sendAllStates.
     */
    public DroneStateHolder(DroneState droneState) {
        this.droneState = droneState;
    }

    /**
     * Rules which type of drone has storage functionality.
     */
    private boolean isStorageAvailable() {
        // This is false until a connected drone with properties is known, so storage updates that
        // arrive before setConnectedDrone are dropped rather than stored.
        return droneState.getConnectedDrone() != null &&
                droneState.getConnectedDrone().getDroneProperties() != null &&
                !droneState.getConnectedDrone().getDroneProperties().contains(DroneProperties.USE_EXTERNAL_CAMERA);
    }

    public void setMessageSender(TelemetryPublisher messageSender) {
        this.messageSender = messageSender;
    }

    public Attitude getAttitude() {
        return droneState.getAttitude();
    }

    public Battery getBattery() {
        return droneState.getBattery();
    }

    public Attitude getCameraAttitude() {
        return droneState.getCameraAttitude();
    }

    public ConnectedDrone getConnectedDrone() {
        return droneState.getConnectedDrone();
    }

    public ConnectionState getConnectionState() {
        return droneState.getConnectionState();
    }

    public DroneStorage getDroneStorage() {
        return droneState.getDroneStorage();
    }

    public String getDroneStorageLocation() {
        return droneState.getDroneStorageLocation();
    }

    public FlyingStateType getFlyingStateType() {
        return droneState.getFlyingStateType();
    }

    public Position getHome() {
        return droneState.getHome();
    }

    public Boolean getInMission() {
        return droneState.getInMission();
    }

    public Position getPosition() {
        return droneState.getPosition();
    }

    public Battery getRcBattery() {
        return droneState.getRcBattery();
    }

    public Satellites getSatellites() {
        return droneState.getSatellites();
    }

    public Velocity getVelocity() {
        return droneState.getVelocity();
    }

    public WaypointMissionState getWaypointMissionState() {
        return droneState.getWaypointMissionState();
    }

    public void setMessageChannel(DroneStateSink messageChannel) {
        this.messageChannel = messageChannel;
    }

    public void setCameraAttitude(Attitude cameraAttitude) {
        // The check calls equals on the argument, so a null camera attitude throws instead of
        // being ignored; the same holds for the other setters that compare this way.
        if (cameraAttitude.equals(droneState.getCameraAttitude())) {
            return;
        }
        droneState.setCameraAttitude(cameraAttitude);
        messageSender.publish(new CameraAttitudeMessage(cameraAttitude));
    }

    /**
     * Sends every non-null stored value through messageChannel in this fixed order. Camera
     * attitude and in-mission are not included, and the two storage values are also subject to
     * isStorageAvailable.
     */
    public void sendAllStates() {
        if (droneState.getAttitude() != null)
            messageChannel.send(new AttitudeMessage(droneState.getAttitude()));
        if (droneState.getBattery() != null)
            messageChannel.send(new BatteryMessage(droneState.getBattery()));
        if (droneState.getRcBattery() != null)
            messageChannel.send(new RCBatteryMessage(droneState.getRcBattery()));
        if (droneState.getPosition() != null)
            messageChannel.send(new PositionMessage(droneState.getPosition()));
        if (droneState.getSatellites() != null)
            messageChannel.send(new SatellitesMessage(droneState.getSatellites()));
        if (droneState.getVelocity() != null)
            messageChannel.send(new VelocityMessage(droneState.getVelocity()));
        if (droneState.getConnectedDrone() != null)
            messageChannel.send(new ConnectedDroneMessage(droneState.getConnectedDrone()));
        if (droneState.getConnectionState() != null)
            messageChannel.send(new ConnectionStateMessage(droneState.getConnectionState()));
        if (droneState.getHome() != null)
            messageChannel.send(new HomePointMessage(droneState.getHome()));
        // Storage is only replayed while the connected drone still supports it, matching the guard
        // in setDroneStorage.
        if (droneState.getDroneStorage() != null && isStorageAvailable())
            messageChannel.send(new DroneStorageMessage(droneState.getDroneStorage()));
        if (droneState.getDroneStorageLocation() != null && isStorageAvailable())
            messageChannel.send(new DroneStorageLocationMessage(droneState.getDroneStorageLocation()));
        if (droneState.getFlyingStateType() != null)
            messageChannel.send(new FlyingStateMessage(droneState.getFlyingStateType()));
        if (droneState.getWaypointMissionState() != null)
            messageChannel.send(new WaypointMissionStateMessage(droneState.getWaypointMissionState()));
    }

    public void setRcBattery(Battery rcBattery) {
        if (rcBattery.equals(droneState.getRcBattery())) {
            return;
        }
        droneState.setRcBattery(rcBattery);
        messageSender.publish(new RCBatteryMessage(rcBattery));
    }

    public void setPosition(Position position) {
        // Null and invalid positions are skipped before anything is stored, so droneState keeps
        // the last valid position.
        if (position == null) {
            return;
        }

        if (!NavValidator.isPositionValid(position)) {
            LOG.warn("Not serializable {}", position);
            return;
        }

        // The position is stored before the threshold check, so getPosition returns the latest
        // valid fix even when no message is published for it.
        droneState.setPosition(position);

        // Inhibit small changes, ~1 cm for lat/lon, ~5 cm for alt.
        final double deltaLatitude = position.getLatitude() - lastPosition.getLatitude();
        final double deltaLongitude = position.getLongitude() - lastPosition.getLongitude();
        final double deltaAltitude = position.getAltitude() - lastPosition.getAltitude();
        // The deltas are taken against the last published position, not the last received one, so
        // slow drift adds up until it crosses a threshold and is then published. For a latitude in
        // the usual -90 to 90 range, the delta from the starting 500 is at least 410, so the first
        // such position is always published.
        final double deltaLatOrLong = Math.max(Math.abs(deltaLatitude), Math.abs(deltaLongitude));
        // Example: with 47.0 last published, 47.00000005 gives a delta of 5e-8 and is held back
        // unless altitude moved more than 0.05, while 47.0000002 gives 2e-7 and is published.
        if (deltaLatOrLong > 0.0000001 || Math.abs(deltaAltitude) > 0.05) {
            messageSender.publish(new PositionMessage(position));
            // Only a published position becomes the new reference for later comparisons.
            lastPosition = position;
        }
    }

    public void setAttitude(Attitude attitude) {
        // Equality is checked before validity, so a repeated value is skipped silently. An invalid
        // attitude is logged and neither stored nor published.
        if (attitude.equals(droneState.getAttitude())) {
            return;
        }
        if (!NavValidator.isAttitudeValid(attitude)) {
            LOG.warn("Not serializable {}", attitude);
            return;
        }
        droneState.setAttitude(attitude);
        messageSender.publish(new AttitudeMessage(attitude));
    }

    public void setBattery(Battery battery) {
        if (battery.equals(droneState.getBattery())) {
            return;
        }
        droneState.setBattery(battery);
        messageSender.publish(new BatteryMessage(battery));
    }

    public void setDroneStorage(DroneStorage storage) {
        // When storage is unavailable, the value is not stored either, so a later sendAllStates
        // cannot include it.
        if (storage.equals(droneState.getDroneStorage()) || !isStorageAvailable()) {
            return;
        }
        droneState.setDroneStorage(storage);
        messageSender.publish(new DroneStorageMessage(storage));
    }


    public void setDroneStorageLocation(String location) {
        // Same rule as setDroneStorage: a location that arrives without storage support is
        // discarded, not kept for later.
        if (location.equals(droneState.getDroneStorageLocation()) || !isStorageAvailable()) {
            return;
        }
        droneState.setDroneStorageLocation(location);
        messageSender.publish(new DroneStorageLocationMessage(location));
    }

    public void setConnectedDrone(ConnectedDrone connectedDrone) {
        // A change here can switch isStorageAvailable. Storage values rejected earlier are not
        // replayed.
        if (connectedDrone.equals(droneState.getConnectedDrone())) {
            return;
        }
        droneState.setConnectedDrone(connectedDrone);
        messageChannel.send(new ConnectedDroneMessage(connectedDrone));
    }

    public void setConnectionState(ConnectionState connectionState) {
        // A null state is treated as DISCONNECTED, so it pauses publishing just as an explicit
        // disconnect would.
        if (connectionState == null) {
            connectionState = new ConnectionState(ConnectionState.State.DISCONNECTED);
        }
        if (connectionState.equals(droneState.getConnectionState())) {
            return;
        }

        droneState.setConnectionState(connectionState);

        // start/stop updating the drone states for the client according to the connection state.
        if (connectionState.getState() == ConnectionState.State.CONNECTED) {
            messageSender.startPublishing();
        } else {
            messageSender.pausePublishing();
        }

        messageChannel.send(new ConnectionStateMessage(connectionState));
    }

    public void setSatellites(Satellites satellites) {
        if (satellites.equals(droneState.getSatellites())) {
            return;
        }
        droneState.setSatellites(satellites);
        messageSender.publish(new SatellitesMessage(satellites));
    }

    public void setVelocity(Velocity velocity) {
        if (velocity.equals(droneState.getVelocity())) {
            return;
        }
        // As in setAttitude, an invalid velocity is logged and discarded, and the stored velocity
        // stays unchanged.
        if (!NavValidator.isVelocityValid(velocity)) {
            LOG.warn("Not serializable {}", velocity);
            return;
        }
        droneState.setVelocity(velocity);
        messageSender.publish(new VelocityMessage(velocity));
    }

    public void setHome(Position home) {
        if (home.equals(droneState.getHome())) {
            return;
        }
        droneState.setHome(home);
        messageSender.publish(new HomePointMessage(home));
    }

    public void setFlyingStateType(FlyingStateType flyingState) {
        if (flyingState.equals(droneState.getFlyingStateType())) {
            return;
        }
        droneState.setFlyingStateType(flyingState);
        messageChannel.send(new FlyingStateMessage(flyingState));
    }

    public void setInMission(Boolean inMission) {
        // This is compared with == instead of equals, so unlike the other setters a null argument
        // is accepted: it matches an unset stored value and is skipped.
        if (inMission == droneState.getInMission()) {
            return;
        }

        droneState.setInMission(inMission);
        messageChannel.send(new InMissionMessage(inMission));
    }

    /**
     * Changes are sent over messageChannel like flying state, so they are not affected by the
     * publishing pause in setConnectionState.
     */
    public void setWaypointMissionState(WaypointMissionState state) {
        if (state.equals(droneState.getWaypointMissionState())) {
            return;
        }
        droneState.setWaypointMissionState(state);
        messageChannel.send(new WaypointMissionStateMessage(state));
        LOG.debug("Plugin send waypointMissionState: {} / {}", state.getLastWaypointIndex(), state.getTotalWaypointCount());
    }
}
