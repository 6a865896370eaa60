/*
 * Builds one lazily created Gson that turns commands and mission items to and from JSON. Type
 * selectors read each object's "type" field and name the concrete Message or MissionItem subclass
 * to build. Two hierarchy adapters carry byte arrays as Base64 strings and files as path strings.
 * fromJson and toJson both go through getInstance, which runs the private constructor once; the
 * constructor stores its result in the static mGson, the only state the members share.
 */
package com.synetec.libplugins.protocol.command;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.synetec.datastructs.mission.ApproachSectorMissionItem;
import com.synetec.datastructs.mission.CircularWaypointMissionItem;
import com.synetec.datastructs.mission.GimbalPitchMissionItem;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.datastructs.mission.MissionItemType;
import com.synetec.datastructs.mission.ReturnToLaunchMissionItem;
import com.synetec.datastructs.mission.SpeedMissionItem;
import com.synetec.datastructs.mission.TakeoffMissionItem;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.command.livephotos.DownloadLivePhotosCommand;
import com.synetec.libplugins.protocol.command.livephotos.ListLivePhotosCommand;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.TypeSelector;

import java.io.File;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandSerializer {

    /**
     * Used by the message selector to warn about types it does not map.
     */
    private static final Logger log = LoggerFactory.getLogger(CommandSerializer.class);

    /**
     * Assigned only by the constructor; getInstance returns it, so it is null until the first
     * getInstance call.
     */
    private static Gson mGson;
    /**
     * Only checked for null to tell whether the constructor has run; nothing reads the object
     * itself.
     */
    private static CommandSerializer mInstance;

    /**
     * Registers the selectors on the GsonFireBuilder first, because createGsonBuilder builds the
     * plain GsonBuilder from that setup, and the remaining options are then added to it.
     */
    private CommandSerializer() {
        GsonFireBuilder builder_ = new GsonFireBuilder();
        builder_
                .registerTypeSelector(Message.class,
                        generateMessageTypeSelector())
                .registerTypeSelector(MissionItem.class,
                        generateMissionItemTypeSelector());

        GsonBuilder gsonBuilder = builder_.createGsonBuilder();
        // Lets NaN and the infinities be written as JSON tokens; without it Gson throws
        // IllegalArgumentException when serializing such a double or float.
        gsonBuilder.serializeSpecialFloatingPointValues();
        
        /* 
         * ByteArrayToBase64TypeAdapter serializes byte[] as Base64 strings instead of JSON arrays.
         */
        gsonBuilder.registerTypeHierarchyAdapter( byte[].class, new ByteArrayToBase64TypeAdapter() );
        // Hierarchy registration also covers subclasses of File; they are written as their path
        // and read back as a plain File.
        gsonBuilder.registerTypeHierarchyAdapter(File.class, new FileToPathTypeAdapter());
        
        mGson = gsonBuilder.create();
    }

    /**
     * Parses into Command through the shared Gson, creating it on first use.
     */
    public static Command fromJson(String commandJson) {
        return getInstance().fromJson(commandJson, Command.class);
    }

    /**
     * Returns the class gson-fire should instantiate for a Message JSON object; for example
     * {"type":"CONNECT"} gives ConnectCommand. The element must be a JSON object with a "type"
     * string; a missing field makes getAsString run on null and throw NullPointerException.
     */
    private static TypeSelector<Message> generateMessageTypeSelector() {
        return (JsonElement je) -> {
            // valueOf needs the exact constant name, so "connect" or a name not in MessageType
            // throws IllegalArgumentException and aborts the parse.
            MessageType type = MessageType.valueOf(je.getAsJsonObject().get("type").getAsString());

            // Stays null unless a case below matches, so the default branch returns null.
            Class<? extends Message> messageClass = null;

            switch (type) {
                case ABORT_MISSION:
                    messageClass = AbortMissionCommand.class;
                    break;
                case RETURN_TO_LAUNCH:
                    messageClass = ReturnToLaunchCommand.class;
                    break;
                case ABORT_RETURN_TO_LAUNCH:
                    messageClass = AbortReturnToLaunchCommand.class;
                    break;
                case SET_APPROACH_SECTOR:
                    messageClass = SetApproachSectorCommand.class;
                    break;
                case BROADCAST:
                    messageClass = BroadcastCommand.class;
                    break;
                case BEGIN_TAKEOFF_ITEM_LIST:
                    messageClass = BeginTakeoffItemListCommand.class;
                    break;
                case END_TAKEOFF_ITEM_LIST:
                    messageClass = EndTakeoffItemListCommand.class;
                    break;
                case CONNECT:
                    messageClass = ConnectCommand.class;
                    break;
                case DISCONNECT:
                    messageClass = DisconnectCommand.class;
                    break;
                case NAVIGATION_VECTOR:
                    messageClass = NavigationVectorCommand.class;
                    break;
                case GENERATE_MISSION:
                    messageClass = GenerateMissionCommand.class;
                    break;
                case START_MISSION:
                    messageClass = StartMissionCommand.class;
                    break;
                case SAVE_MISSION_ARTIFACTS:
                    messageClass = SaveMissionArtifactsCommand.class;
                    break;
                case TAKE_PICTURE:
                    messageClass = TakePictureCommand.class;
                    break;
                case SET_PHOTO_IMAGE_DISTORTION_TYPE:
                    messageClass = SetPhotoImageDistortionTypeCommand.class;
                    break;
                case LIST_MISSION_PICTURES:
                    messageClass = ListMissionPicturesCommand.class;
                    break;
                case FETCH_MISSION_PICTURES:
                    messageClass = FetchMissionPicturesCommand.class;
                    break;
                case LIST_LIVE_PHOTOS:
                    messageClass = ListLivePhotosCommand.class;
                    break;
                case DOWNLOAD_LIVE_PHOTOS:
                    messageClass = DownloadLivePhotosCommand.class;
                    break;
                case ABORT_FETCH_MISSION_PICTURES:
                    messageClass = AbortFetchMissionPicturesCommand.class;
                    break;
                case TELEMETRY_TCP_PORT:
                    messageClass = TelemetryTCPPortCommand.class;
                    break;
                case ENABLE_VIDEO:
                    messageClass = EnableVideoCommand.class;
                    break;
                case DISABLE_VIDEO:
                    messageClass = DisableVideoCommand.class;
                    break;
                case ENABLE_LIVE_PREVIEW:
                    messageClass = EnableLivePreviewCommand.class;
                    break;
                case DISABLE_LIVE_PREVIEW:
                    messageClass = DisableLivePreviewCommand.class;
                    break;
                case SET_LOCALE:
                    messageClass = SetLocaleCommand.class;
                    break;
                case NAVIGATION_EMERGENCY:
                    messageClass = NavigationEmergencyCommand.class;
                    break;
                case NAVIGATION_TAKEOFF:
                    messageClass = NavigationTakeoffCommand.class;
                    break;
                case NAVIGATION_LANDING:
                    messageClass = NavigationLandCommand.class;
                    break;
                case CUSTOM_COMMAND:
                    messageClass = CustomCommand.class;
                    break;
                case PLUGIN_EVENT:
                    messageClass = PluginEventCommand.class;
                    break;
                case SET_INTERNAL_CAMERA:
                    messageClass = SetInternalCameraCommand.class;
                    break;
                case DOWNLOAD_LOG:
                    messageClass = DownloadLogCommand.class;
                    break;
                case ENABLE_VENDOR_LOGGING:
                    messageClass = EnableVendorLoggingCommand.class;
                    break;
                case DISABLE_VENDOR_LOGGING:
                    messageClass = DisableVendorLoggingCommand.class;
                    break;
                // Default Gson behavior for the rest of message types:
                default:
                    // Logged on every parse of an unmapped type, not once per type.
                    log.warn(type + " not treated. Using Gson default behavior...");
            }

            return messageClass;
        };
    }

    /**
     * Same scheme as the message selector, for MissionItem: {"type":"MISSION_ITEM_SPEED"} gives
     * SpeedMissionItem. With no default branch, a MissionItemType constant not listed returns null
     * without logging, while a name missing from the enum throws from valueOf.
     */
    public static TypeSelector<MissionItem> generateMissionItemTypeSelector() {
        return (JsonElement je) -> {
            MissionItemType type = MissionItemType.valueOf(je.getAsJsonObject().get("type").getAsString());

            Class<? extends MissionItem> missionItemClass = null;

            switch (type) {
                case MISSION_ITEM_WAYPOINT:
                    missionItemClass = WaypointMissionItem.class;
                    break;
                case MISSION_ITEM_CIRCULAR_WAYPOINT:
                    missionItemClass = CircularWaypointMissionItem.class;
                    break;
                case MISSION_ITEM_SPEED:
                    missionItemClass = SpeedMissionItem.class;
                    break;
                case MISSION_ITEM_GIMBAL_PITCH:
                    missionItemClass = GimbalPitchMissionItem.class;
                    break;
                case MISSION_ITEM_TAKEOFF:
                    missionItemClass = TakeoffMissionItem.class;
                    break;
                case MISSION_ITEM_RETURN_TO_LAUNCH:
                    missionItemClass = ReturnToLaunchMissionItem.class;
                    break;
                case MISSION_ITEM_APPROACH_SECTOR:
                    missionItemClass = ApproachSectorMissionItem.class;
                    break;
            }

            return missionItemClass;
        };
    }

    /**
     * Returns the Gson, not the CommandSerializer: constructing the instance is what fills mGson,
     * and later calls reuse both.
     */
    public static Gson getInstance() {
        if (mInstance == null) {
            mInstance = new CommandSerializer();
        }
        return mGson;
    }

    /**
     * Serializes any object, not only commands, by the same rules: byte arrays as Base64, files as
     * paths, and NaN or infinity allowed.
     */
    public static String toJson(Object command) {
        return getInstance().toJson(command);
    }

    /**
     * NO_WRAP in both directions keeps the Base64 on one line with no trailing newline, so it fits
     * in a JSON string; for example bytes 1, 2, 3 become "AQID".
     */
    public static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A string that is not valid Base64 makes decode throw IllegalArgumentException.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

    /**
     * Carries a File as its path: on Java 17 Gson may not reflect into java.io.File.
     */
    public static class FileToPathTypeAdapter implements JsonSerializer<File>, JsonDeserializer<File> {

        @Override
        public File deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A relative path stays relative and is resolved against the reading process's working
            // directory, not the writer's.
            return new File(json.getAsString());
        }

        @Override
        public JsonElement serialize(File src, Type typeOfSrc, JsonSerializationContext context) {
            // getPath keeps the path as given: new File("logs/a.txt") is written as "logs/a.txt",
            // not made absolute.
            return new JsonPrimitive(src.getPath());
        }
    }
}
