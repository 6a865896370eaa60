/*
 * Turns DJI SDK callbacks into the inherited drone state, event-bus events and outgoing response
 * messages. The sources are the flight controller, the remote controller's hardware and battery,
 * the aircraft battery, camera storage and system state, the gimbal and media files. Each public
 * on* method reads one SDK object, converts it into the shared data structures and hands it to the
 * DroneStateHolder setters. Flight mode, motors, the go-home button and the flight-mode switch are
 * emitted only when they differ from the last value seen. Registered takeoff-item generators get
 * each update as it arrives. A newly registered generator, or a broadcast, is replayed whatever
 * storage, camera, home, satellite and switch state has been cached so far.
 */
package com.synetec.plugindji;

import android.content.res.Resources;

import com.annimon.stream.Stream;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Battery;
import com.synetec.datastructs.DroneState;
import com.synetec.datastructs.DroneStorage;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Satellites;
import com.synetec.datastructs.Velocity;
import com.synetec.libplugins.plugin.DroneStateHolder;
import com.synetec.libplugins.protocol.message.response.CustomMessage;
import com.synetec.libplugins.protocol.message.response.DroneAlertMessage;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;
import com.synetec.plugindji.dji.wrapper.FlightModeSwitch;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.DroneFlightStateEvent;
import com.synetec.plugindji.events.objects.DronePositionEvent;
import com.synetec.plugindji.events.objects.FlightModeSwitchedEvent;
import com.synetec.plugindji.events.objects.GoHomeButtonEvent;
import com.synetec.plugindji.events.objects.ImageTakenEvent;
import com.synetec.plugindji.messages.CustomMessageSerializer;
import com.synetec.plugindji.messages.MediaCreatedMessage;
import com.synetec.plugindji.takeoffitem.TakeoffItemBaseGenerator;
import com.synetec.plugindji.takeoffitem.TakeoffItemRegister;

import app.env.AppContextHolder;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.StorageState;
import dji.common.camera.SystemState;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.gimbal.GimbalState;
import dji.common.model.LocationCoordinate2D;
import dji.common.remotecontroller.BatteryState;
import dji.common.remotecontroller.HardwareState;
import dji.sdk.media.MediaFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginDji extends DroneStateHolder implements TakeoffItemRegister {

    private static final Logger logger = LoggerFactory.getLogger(PluginDji.class);

    private final PluginEventManager eventBus;
    /**
     * Changed only through setSdCardInserted. Together with the SD card's own reported state, it
     * decides which stored location getActiveStorageState returns.
     */
    private boolean sdCardInserted = false;
    // Maps all recording storage locations to their StorageStates.
    private Map<SettingsDefinitions.StorageLocation, StorageState> storageStates = new HashMap<>();
    /**
     * Copy-on-write, so the notify loops iterate a snapshot while generators are registered or
     * removed, without a ConcurrentModificationException.
     */
    private List<TakeoffItemBaseGenerator> takeoffItemGenerators = new CopyOnWriteArrayList<>();

    /**
     * Last camera system state. It is null until onSystemState first runs and is replayed to
     * generators registered later.
     */
    private SystemState systemState;

    /**
     * Last switch position seen. It is null before the first hardware callback, so the first
     * reading always counts as a change and is emitted.
     */
    private FlightModeSwitch flightModeSwitch;
    /**
     * Used only as a marker that flight controller data has arrived; initializeGenerator checks it
     * before replaying home and satellites.
     */
    private FlightControllerState flightControllerState;
    private HardwareState.Button goHomeButton;
    /**
     * Together with motorsOn, the values at the last DroneFlightStateEvent. motorsOn starts false,
     * so a first state with motors off and a null mode emits nothing.
     */
    private FlightMode flightMode;
    private boolean motorsOn;

    public PluginDji(DroneState droneState, PluginEventManager eventBus) {
        super(droneState);
        this.eventBus = eventBus;
    }


    /**
     * Replays each cached piece only once it has been received. Home and satellites are read back
     * from droneState rather than from the stored flight controller state.
     */
    private void initializeGenerator(TakeoffItemBaseGenerator generator) {
        if (getActiveStorageState() != null) {
            generator.onStorageStateUpdated(getActiveStorageState());
        }
        if (systemState != null) {
            generator.onCameraSystemStateUpdated(systemState);
        }
        if (flightControllerState != null) {
            generator.onHomePosition(droneState.getHome());
            generator.onSatellites(droneState.getSatellites());
        }
        if (flightModeSwitch != null) {
            generator.onFlightModeSwitch(flightModeSwitch);
        }
    }

    /**
     * The cached mode and motor flag are replaced only after the event is emitted. The mode may
     * become null when only the motors changed.
     */
    private void dispatchFlightModeChange(FlightControllerState fs) {
        if (hasFlightModeOrMotorsChanged(fs)) {
            eventBus.emit(new DroneFlightStateEvent(fs));
            flightMode = fs.getFlightMode();
            motorsOn = fs.areMotorsOn();
        }
    }

    /**
     * A null flight mode never counts as a change by itself. For example, with the cached mode
     * set, a new null mode and the same motor flag give false.
     */
    private boolean hasFlightModeOrMotorsChanged(FlightControllerState fs) {
        return (fs.getFlightMode() != null && !fs.getFlightMode().equals(flightMode)) ||
                fs.areMotorsOn() != motorsOn;
    }

    /**
     * A null fs or attitude throws here, and the exception is caught in onFlightControllerState.
     */
    private void updateAttitude(FlightControllerState fs) {
        double yaw = fs.getAttitude().yaw;
        double pitch = fs.getAttitude().pitch;
        double roll = fs.getAttitude().roll;
        super.setAttitude(new Attitude(yaw, pitch, roll));
    }

    /**
     * If any coordinate is NaN, the whole update is skipped: no event is sent and no state is set,
     * so the last valid position remains.
     */
    private void updatePosition(FlightControllerState fs) {
        double lat = fs.getAircraftLocation().getLatitude();
        double lon = fs.getAircraftLocation().getLongitude();
        double alt = fs.getAircraftLocation().getAltitude();

        if ( !Double.isNaN(lat) && !Double.isNaN(lon) && !Double.isNaN(alt)) {
            Position lastDronePosition = new Position(lat, lon, alt);
            eventBus.emit(new DronePositionEvent(lastDronePosition));
            super.setPosition(lastDronePosition);
        }
    }

    /**
     * The altitude comes from the go-home height, not from any home altitude. A null home, or a
     * NaN or infinite coordinate or height, leaves the previous home and the generators untouched.
     */
    private void updateHomePosition(FlightControllerState fs) {
        final LocationCoordinate2D home = fs.getHomeLocation();
        final float goHomeHeight = fs.getGoHomeHeight();
        if(home != null &&
           !Double.isNaN(home.getLatitude()) &&
           !Double.isInfinite(home.getLatitude()) &&
           !Double.isNaN(home.getLongitude()) &&
           !Double.isInfinite(home.getLongitude()) &&
           !Double.isNaN(goHomeHeight) &&
           !Double.isInfinite(goHomeHeight) ){

            final Position homePosition = new Position(home.getLatitude(), home.getLongitude(), goHomeHeight);
            super.setHome(homePosition);

            for (TakeoffItemBaseGenerator generator :  takeoffItemGenerators) {
                generator.onHomePosition(homePosition);
            }
        }
    }

    /**
     * Runs with no validity check, so every flight controller callback that gets this far pushes a
     * satellite count to the state and to every generator.
     */
    private void updateSatellites(FlightControllerState fs) {
        Satellites satellites = new Satellites(fs.getSatelliteCount());
        super.setSatellites(satellites);

        for (TakeoffItemBaseGenerator generator :  takeoffItemGenerators) {
            generator.onSatellites(satellites);
        }
    }

    private void updateVelocity(FlightControllerState fs) {
        float velocityX = fs.getVelocityX();
        float velocityY = fs.getVelocityY();
        float velocityZ = fs.getVelocityZ();

        super.setVelocity(new Velocity(velocityX, velocityY, velocityZ));
    }

    /**
     * Returns the SD card entry unless the inserted flag is set, an SD card entry exists and that
     * entry reports not inserted; in that case it returns internal storage. Example: flag true and
     * an SD card state with isInserted false gives the INTERNAL_STORAGE entry. Either lookup gives
     * null when its location was never stored.
     */
    private StorageState getActiveStorageState() {
        if (!sdCardInserted || !storageStates.containsKey(SettingsDefinitions.StorageLocation.SDCARD) ||
                storageStates.get(SettingsDefinitions.StorageLocation.SDCARD).isInserted() ) {
            return storageStates.get(SettingsDefinitions.StorageLocation.SDCARD);
        } else {
            return storageStates.get(SettingsDefinitions.StorageLocation.INTERNAL_STORAGE);
        }
    }


    private void notifyFlightModeSwitch() {
        for (TakeoffItemBaseGenerator item: takeoffItemGenerators) {
            item.onFlightModeSwitch(flightModeSwitch);
        }
    }

    /**
     * Generators receive the active state even when it is null. The drone storage and location
     * name are updated only for a non-null state.
     */
    private void notifyStorageState() {
        for (TakeoffItemBaseGenerator item: takeoffItemGenerators) {
            item.onStorageStateUpdated(getActiveStorageState());
        }

        StorageState storageState = getActiveStorageState();
        if (storageState != null) {
            setDroneStorage(buildDroneStorage(storageState));
            setDroneStorageLocation(getStorageLocationName(storageState));
        }
    }

    /**
     * Replays the cached state to every registered generator through the same path used at
     * registration.
     */
    @Override
    public void broadcastTakeoffItems() {
        Stream.of(takeoffItemGenerators).forEach(generator -> {
                initializeGenerator(generator);
            });
    }

    /**
     * Returns null before the first onSystemState.
     */
    @Deprecated
    public SystemState getCameraSystemState() {
        return systemState;
    }

    /**
     * The generator is added before the replay, so it also sees any update arriving after this
     * point. Registering the same generator twice keeps two entries, and it is then notified
     * twice.
     */
    @Override
    public void registerTakeOffItemGenerator(TakeoffItemBaseGenerator generator) {
        takeoffItemGenerators.add(generator);
        initializeGenerator(generator);
    }

    /**
     * Removes only the first entry equal to the generator.
     */
    @Override
    public void unregisterTakeoffItemGenerators(TakeoffItemBaseGenerator generator) {
        takeoffItemGenerators.remove(generator);
    }

    /**
     * A null button is ignored. An event is emitted only when the button differs by equals from
     * the last one stored.
     */
    private void handleGoHomeButton(HardwareState hs) {
        final HardwareState.Button button =  hs.getGoHomeButton();
        if(button != null && !button.equals(goHomeButton)) {
            eventBus.emit(new GoHomeButtonEvent(button.isClicked()));
            goHomeButton = button;
        }
    }

    /**
     * The first call always emits, because the cached switch starts as null.
     */
    private void handleFlightModeSwitch(HardwareState hs){
        FlightModeSwitch current = FlightModeSwitch.getValue(hs.getFlightModeSwitch());
        if(!current.equals(flightModeSwitch)) {
            eventBus.emit(new FlightModeSwitchedEvent(current));
            flightModeSwitch = current;
            notifyFlightModeSwitch();
        }
    }

    /**
     * A null location is reported as "SDCARD", the same fallback that getStorageLocation uses for
     * the map key.
     */
    private String getStorageLocationName(StorageState storageState) {
        return storageState.getStorageLocation() == null ? "SDCARD" : storageState.getStorageLocation().toString();
    }

    /**
     * States without a location are stored under the SD card key and replace any earlier SD card
     * entry.
     */
    private SettingsDefinitions.StorageLocation getStorageLocation(StorageState storageState) {
        return storageState.getStorageLocation() == null ? SettingsDefinitions.StorageLocation.SDCARD : storageState.getStorageLocation();

    }

    /**
     * Parsed in the device's default time zone. On failure it logs and returns the current time,
     * so the delay computed by the caller comes out near zero.
     */
    private Date parseDate(String dateCreated) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return dateFormatGmt.parse(dateCreated);
        } catch (ParseException e) {
            logger.error("Could not parse date: " + dateCreated, e);
            return new Date();
        }
    }

    /**
     * A null fs skips the change check and the caching. The update calls then throw on fs and end
     * in the logged exception.
     */
    public void onFlightControllerState(final FlightControllerState fs) {
        if (fs != null) {
            dispatchFlightModeChange(fs);

            flightControllerState = fs;
        }

        // Order matters: if one update throws, the later ones in this callback are skipped. For
        // example, a null attitude leaves position, velocity and satellites unchanged.
        try {
            updateHomePosition(fs);
            updateAttitude(fs);
            updatePosition(fs);
            updateVelocity(fs);
            updateSatellites(fs);
        } catch (NullPointerException e) {
            // The DJI state may hold null fields during the callback.
            logger.error("Error accessing DJI flight controller state during callback.", e);
        }
    }

    /**
     * The conditions are checked in a fixed priority and the first match wins. For example, a card
     * that is both not inserted and full yields NOT_AVAILABLE with the not-inserted text.
     * Remaining space is passed along in every case, including READY with NO_ERROR and an empty
     * description.
     */
    private DroneStorage buildDroneStorage(StorageState storageState) {
        String description = "";
        DroneStorage.Availability availability = DroneStorage.Availability.READY;
        ErrorDescriptor.ErrorCode errorCode = ErrorDescriptor.ErrorCode.NO_ERROR;

        Resources res = AppContextHolder.getAppContext().getResources();

        if (!storageState.isInserted()) {
            description = res.getString(R.string.drone_state_storage_failed_not_inserted);
            availability = DroneStorage.Availability.NOT_AVAILABLE;
            errorCode = ErrorDescriptor.ErrorCode.STORAGE;
        } else if (!storageState.isFormatted()) {
            description = res.getString(R.string.drone_state_storage_failed_not_formatted);
            availability = DroneStorage.Availability.ERROR;
            errorCode = ErrorDescriptor.ErrorCode.STORAGE;
        } else if (storageState.isFull()) {
            description = res.getString(R.string.drone_state_storage_failed_full);
            availability = DroneStorage.Availability.FULL;
            errorCode = ErrorDescriptor.ErrorCode.STORAGE;
        } else if (storageState.isInvalidFormat()) {
            description = res.getString(R.string.drone_state_storage_failed_invalid_format);
            availability = DroneStorage.Availability.ERROR;
            errorCode = ErrorDescriptor.ErrorCode.STORAGE;
        } else if (storageState.hasError()) {
            description = res.getString(R.string.drone_state_storage_failed_has_error);
            availability = DroneStorage.Availability.ERROR;
            errorCode = ErrorDescriptor.ErrorCode.STORAGE;
        }

        ErrorDescriptor error = new ErrorDescriptor(errorCode, description);
        return new DroneStorage(availability, storageState.getRemainingSpaceInMB(), error);
    }

    /**
     * The switch is handled before the go-home button, so its events and generator notices come
     * first.
     */
    public void onHardwareState(HardwareState hs) {
        handleFlightModeSwitch(hs);
        handleGoHomeButton(hs);
    }

    /**
     * Remote-controller battery, stored as the RC battery; the overload below, for the aircraft
     * battery, is chosen by parameter type.
     */
    public void onBatteryState(BatteryState b) {
        int charge = b.getRemainingChargeInPercent();
        super.setRcBattery(new Battery(charge));
    }

    public void onBatteryState(dji.common.battery.BatteryState b) {
        int charge = b.getChargeRemainingInPercent();
        super.setBattery(new Battery(charge)) ;
    }

    /**
     * The delay is in whole seconds by integer division, so a file created 2500 ms ago logs 2. It
     * is used only in the log line. The event is emitted before the custom message is published.
     */
    public void onMediaFileCreated(MediaFile media) {
        final String filename = media.getFileName();
        final int index = media.getIndex();
        final String dateCreatedString = media.getDateCreated();
        final Date dateCreated = parseDate(dateCreatedString);
        final long delay = (System.currentTimeMillis() - dateCreated.getTime())/1000;
        logger.debug("Picture taken: {} (id: {}, time: {}, delay: {} )", filename, index, dateCreated, delay);

        eventBus.emit(new ImageTakenEvent(filename, index));
        MediaCreatedMessage mediaCreatedMessage = new MediaCreatedMessage(filename, index, dateCreated);
        messageChannel.publishResponse(new CustomMessage(CustomMessageSerializer.toJson(mediaCreatedMessage)));
    }

    /**
     * Recomputes the active storage at once, so generators and the drone storage follow the new
     * flag.
     */
    public void setSdCardInserted(boolean value) {
        sdCardInserted = value;
        notifyStorageState();
    }

    /**
     * Null states are dropped. A new state replaces the previous one for the same location before
     * the active one is re-evaluated.
     */
    public void onStorageState(StorageState storageState) {
        if (storageState == null) return;

        storageStates.put(getStorageLocation(storageState), storageState);
        notifyStorageState();
    }

    /**
     * Caches and forwards unchanged, null included.
     */
    public void onSystemState(SystemState ss) {
        systemState = ss;
        for (TakeoffItemBaseGenerator generator : takeoffItemGenerators) {
            generator.onCameraSystemStateUpdated(ss);
        }
    }

    /**
     * The gimbal angles become the camera attitude, separate from the aircraft attitude set from
     * the flight controller.
     */
    public void onGimbalState(GimbalState gs) {
        double yaw = gs.getAttitudeInDegrees().getYaw();
        double pitch = gs.getAttitudeInDegrees().getPitch();
        double roll = gs.getAttitudeInDegrees().getRoll();
        super.setCameraAttitude(new Attitude(yaw, pitch, roll));
    }

    /**
     * The identifier joins timestamp and shoot index with a colon, e.g. "t" and 4 give "t:4".
     * Position and attitude are the latest values in droneState when this runs.
     */
    public void onPictureTaken(String timestamp, int shootIndex) {
        messageChannel.publishResponse(new PictureTakenMessage(
                timestamp + ":" + shootIndex,
                droneState.getPosition(),
                droneState.getAttitude(),
                System.currentTimeMillis()
        ));
    }

    public void onErrorDescriptor(final ErrorDescriptor error) {
        messageChannel.publishResponse(new DroneAlertMessage(error));
    }
}
