/*
 * Turns plug-in messages into JSON and back through one static Gson. Reading runs gson-fire type
 * selectors. The Message selector reads the "type" field and maps each known MessageType to its
 * concrete class. The nested mission-item selector and the byte-array and File adapters come from
 * CommandSerializer, so nested values are encoded by the same code on both sides. Writing needs no
 * selector, because Gson serializes the runtime class it is handed.
 */
package com.synetec.libplugins.protocol.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.command.CommandSerializer;
import com.synetec.libplugins.protocol.message.dronestate.*;
import com.synetec.libplugins.protocol.message.response.*;
import com.synetec.libplugins.protocol.message.response.livephotos.ListLivePhotosMessage;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.TypeSelector;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON of the messages a plug-in sends to a host; the counterpart of {@link CommandSerializer},
 * with the same Gson set-up.
 */
public class MessageSerializer {

    private static final Logger log = LoggerFactory.getLogger(MessageSerializer.class);

    /**
     * Built once when the class loads; a Gson instance can be shared across threads.
     */
    private static final Gson gson = createGson();

    private MessageSerializer() {}

    private static Gson createGson() {
        // GsonFireBuilder folds the registered selectors into a plain GsonBuilder, so the adapters
        // below can still be added to it.
        GsonBuilder gsonBuilder = new GsonFireBuilder()
                .registerTypeSelector(Message.class, generateMessageTypeSelector())
                .registerTypeSelector(MissionItem.class, CommandSerializer.generateMissionItemTypeSelector())
                .createGsonBuilder();
        // Without this, Gson throws on NaN or infinite numbers; with it, a Velocity whose vx is
        // NaN is written as the token NaN.
        gsonBuilder.serializeSpecialFloatingPointValues();
        // Registered as a hierarchy adapter, so byte arrays anywhere in a message use
        // CommandSerializer's adapter and not Gson's default number array.
        gsonBuilder.registerTypeHierarchyAdapter(byte[].class, new CommandSerializer.ByteArrayToBase64TypeAdapter());
        // File fields in messages go through CommandSerializer's File adapter instead of Gson's
        // field-by-field reflection.
        gsonBuilder.registerTypeHierarchyAdapter(File.class, new CommandSerializer.FileToPathTypeAdapter());
        return gsonBuilder.create();
    }

    /**
     * Reads a message; a type without a class of its own is read as a plain {@link Message}. As in
     * {@link CommandSerializer}, a missing or unknown "type" throws.
     */
    public static Message fromJson(String messageJson) {
        // Deserializing against Message makes the selector run first. The caller gets the concrete
        // subclass and checks it with instanceof, as PluginBinding does for
        // ConnectionStateMessage.
        return gson.fromJson(messageJson, Message.class);
    }

    /**
     * Accepts any Object so that values other than messages use the same adapters too. A message's
     * output includes "type", since it is a property of Message.
     */
    public static String toJson(Object message) {
        return gson.toJson(message);
    }

    /**
     * gson-fire calls this with the raw JSON before binding, and Gson instantiates the class it
     * returns.
     */
    private static TypeSelector<Message> generateMessageTypeSelector() {
        return (JsonElement je) -> {
            // An absent "type" makes getAsString run on null and throw a NullPointerException. An
            // unlisted name makes valueOf throw an IllegalArgumentException. A JSON value that is
            // not an object throws from getAsJsonObject.
            MessageType type = MessageType.valueOf(je.getAsJsonObject().get("type").getAsString());
            // Each case ties a type name to its class; for example {"type":"BATTERY",...} yields a
            // BatteryMessage. The names do not always line up: LOG maps to PluginMessage and
            // TELEMETRY_TCP_PORT to TelemetryTCPPort. A new message type needs its own case here.
            switch (type) {
                case ATTITUDE: return AttitudeMessage.class;
                case BATTERY: return BatteryMessage.class;
                case CAMERA_ATTITUDE: return CameraAttitudeMessage.class;
                case CAMERA_FIRMWARE: return CameraFirmwareMessage.class;
                case CONNECTED_DRONE: return ConnectedDroneMessage.class;
                case CONNECTION_STATE: return ConnectionStateMessage.class;
                case CONTROLLER_FIRMWARE: return ControllerFirmwareMessage.class;
                case DRONE_FIRMWARE: return DroneFirmwareMessage.class;
                case DRONE_STORAGE: return DroneStorageMessage.class;
                case DRONE_STORAGE_LOCATION: return DroneStorageLocationMessage.class;
                case FLYING_STATE: return FlyingStateMessage.class;
                case GEOFENCE: return GeofenceMessage.class;
                case HOME_POINT: return HomePointMessage.class;
                case IN_MISSION: return InMissionMessage.class;
                case MAGNETOMETER_CALIBRATION: return MagnetometerCalibrationMessage.class;
                case NETWORK: return NetworkMessage.class;
                case PITOT_CALIBRATION: return PitotCalibrationMessage.class;
                case POSITION: return PositionMessage.class;
                case RADIOMETRIC_CALIBRATION: return RadiometricCalibrationMessage.class;
                case RC_BATTERY: return RCBatteryMessage.class;
                case SATELLITES: return SatellitesMessage.class;
                case VELOCITY: return VelocityMessage.class;
                case VENDOR_LOGGING_STATUS_UPDATED: return VendorLoggingStatusUpdatedMessage.class;
                case WAYPOINT_MISSION_STATE: return WaypointMissionStateMessage.class;
                case TELEMETRY_TCP_PORT: return TelemetryTCPPort.class;
                case CUSTOM_MESSAGE: return CustomMessage.class;
                case DRONE_ALERT: return DroneAlertMessage.class;
                case LIVE_PHOTOS_LIST: return ListLivePhotosMessage.class;
                case LIVE_PREVIEW_CAPTURED: return LivePreviewCapturedMessage.class;
                case LOG: return PluginMessage.class;
                case LOG_DOWNLOADED: return LogDownloadedMessage.class;
                case MAGNETOMETER_CALIBRATION_PRESENTER: return MagnetometerCalibrationPresenterMessage.class;
                case MISSION_PICTURES_FETCHED: return MissionPicturesFetchedMessage.class;
                case MISSION_PICTURES_LIST: return MissionPicturesListMessage.class;
                case MISSION_UPLOADED: return MissionUploadedMessage.class;
                case NOT_IMPLEMENTED: return NotImplementedMessage.class;
                case NOT_SUBSCRIBED: return NotSubscribedMessage.class;
                case PHOTO_IMAGE_DISTORTION_TYPE_CHANGED: return PhotoImageDistortionTypeChangedMessage.class;
                case PICTURE_FETCHED: return PictureFetchedMessage.class;
                case PICTURE_TAKEN: return PictureTakenMessage.class;
                case PLUGIN_EVENT: return PluginEventMessage.class;
                case PLUGIN_STATE: return PluginStateMessage.class;
                case SHOW_FIRMWARE_TABLE_DATA_PRESENTER: return ShowFirmwareTableDataPresenterMessage.class;
                case TAKEOFF_ITEM: return TakeOffItemMessage.class;
                case TAKEOFF_ITEM_LIST: return TakeoffItemListMessage.class;
                case VIDEO_PARAMETERS: return VideoParametersMessage.class;
                // Every type not listed above ends here, command types such as ABORT_MISSION
                // included. The result keeps only its type, since a plain Message has no other
                // field.
                default:
                    // null: gson-fire reads it as the declared type, a plain Message.
                    log.warn(type + " not treated. Using Gson default behavior...");
                    return null;
            }
        };
    }
}
