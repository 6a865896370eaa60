/*
 * Runs one decoded command. run switches on the command type, casts the command to its matching
 * class to read the parameters, asks the CommandDispatcher for the matching operation and calls
 * execute on it. TELEMETRY_TCP_PORT is answered directly through the response sink. Any type
 * without a case gets a NotImplementedMessage. CommandTaskFactory sets the handler, then the
 * responder, then the telemetry publisher before the task runs.
 */
package com.synetec.libplugins.plugin.command;

import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.command.chain.CommandDispatcher;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.BeginTakeoffItemListCommand;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.ConnectCommand;
import com.synetec.libplugins.protocol.command.CustomCommand;
import com.synetec.libplugins.protocol.command.DownloadLogCommand;
import com.synetec.libplugins.protocol.command.EnableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.EnableVendorLoggingCommand;
import com.synetec.libplugins.protocol.command.FetchMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.GenerateMissionCommand;
import com.synetec.libplugins.protocol.command.ListMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.NavigationVectorCommand;
import com.synetec.libplugins.protocol.command.SaveMissionArtifactsCommand;
import com.synetec.libplugins.protocol.command.SetApproachSectorCommand;
import com.synetec.libplugins.protocol.command.SetInternalCameraCommand;
import com.synetec.libplugins.protocol.command.SetLocaleCommand;
import com.synetec.libplugins.protocol.command.SetPhotoImageDistortionTypeCommand;
import com.synetec.libplugins.protocol.command.StartMissionCommand;
import com.synetec.libplugins.protocol.command.StartVideoStreamCommand;
import com.synetec.libplugins.protocol.command.livephotos.DownloadLivePhotosCommand;
import com.synetec.libplugins.protocol.command.livephotos.ListLivePhotosCommand;
import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

public class CommandTask implements Runnable {

    public static final String TAG = CommandTask.class.getSimpleName();

    /**
     * Held as a Message; run reads its type and casts it to the concrete command class for that
     * type.
     */
    private Message command;

    /**
     * Dispatcher that turns each command into an executable operation. It must be set before
     * setResponder, which passes the sink to it.
     */
    private CommandDispatcher handler;

    /**
     * Telemetry publisher: BROADCAST hands it to the dispatcher, and TELEMETRY_TCP_PORT reports
     * its port.
     */
    private TelemetryPublisher server;

    /**
     * Sink for replies sent directly from run.
     */
    private ResponseSink responder;


    public CommandTask(Command command) {
        this.command = command;
    }

    /**
     * Set the current handler of commands.
     */
    public void setHandler(CommandDispatcher handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Each cast below relies on the type tag matching the command's class; a mismatch fails
        // with ClassCastException.
        switch (command.getType()) {
            case BROADCAST:
                // Also queued by CommandServer after each accepted subscription. The telemetry
                // publisher is passed along with it.
                handler.broadcast(server).execute();
                break;
            case TELEMETRY_TCP_PORT:
                // Answered without the dispatcher: the publisher's current port is wrapped in a
                // TelemetryTCPPort response.
                responder.publishResponse(new TelemetryTCPPort(server.getPort()));
                break;
            case CONNECT:
                ConnectCommand connectCommand = (ConnectCommand) command;
                // Drone and camera are selected by the ids carried in the command.
                handler.connect(connectCommand.getSelectDroneId(), connectCommand.getSelectCameraId()).execute();
                break;
            case DISCONNECT:
                handler.disconnect().execute();
                break;
            case SET_LOCALE:
                SetLocaleCommand setLocaleCommand = (SetLocaleCommand) command;
                handler.setLocale(setLocaleCommand.getLocale()).execute();
                break;
            case BEGIN_TAKEOFF_ITEM_LIST:
                BeginTakeoffItemListCommand beginTakeoffItemListCommand = (BeginTakeoffItemListCommand) command;
                // BEGIN_TAKEOFF_ITEM_LIST carries a mission mode, while END_TAKEOFF_ITEM_LIST
                // takes no parameters.
                handler.beginTakeoffItemList(beginTakeoffItemListCommand.getMissionMode()).execute();
                break;
            case END_TAKEOFF_ITEM_LIST:
                handler.endTakeoffItemList().execute();
                break;
            case GENERATE_MISSION:
                // The mission object travels inside the command and is passed on as is.
                Mission mission = ((GenerateMissionCommand) command).getMission();
                handler.generateMission(mission).execute();
                break;
            case START_MISSION:
                StartMissionCommand startMissionCommand = (StartMissionCommand) command;
                // Both the mission directory and the mission mode come from the command.
                handler.startMission(startMissionCommand.getMissionDir(), startMissionCommand.getMissionMode()).execute();
                break;
            case SAVE_MISSION_ARTIFACTS:
                SaveMissionArtifactsCommand saveMissionArtifactsCommand = (SaveMissionArtifactsCommand) command;
                handler.saveMissionArtifacts(saveMissionArtifactsCommand.getDirectory()).execute();
                break;
            case TAKE_PICTURE:
                handler.takePicture().execute();
                break;
            case SET_PHOTO_IMAGE_DISTORTION_TYPE:
                SetPhotoImageDistortionTypeCommand setPhotoImageDistortionTypeCommand = (SetPhotoImageDistortionTypeCommand) command;
                // The preset and the custom type are both forwarded unchanged.
                handler.setPhotoImageDistortionType(setPhotoImageDistortionTypeCommand.getPreset(), setPhotoImageDistortionTypeCommand.getCustomType()).execute();
                break;
            // Abort and return-to-launch commands carry no parameters and map one to one onto
            // dispatcher calls.
            case ABORT_MISSION:
                handler.abortMission().execute();
                break;
            case RETURN_TO_LAUNCH:
                handler.returnToLaunch().execute();
                break;
            case ABORT_RETURN_TO_LAUNCH:
                handler.abortReturnToLaunch().execute();
                break;
            case SET_APPROACH_SECTOR:
                SetApproachSectorCommand setApproachSectorCommand = (SetApproachSectorCommand) command;
                handler.setApproachSector(setApproachSectorCommand.getApproachSector()).execute();
                break;
            case NAVIGATION_VECTOR:
                // The navigation vector is taken out of the command and forwarded.
                NavigationVector navigationVector = ((NavigationVectorCommand) command).getNavigationVector();
                handler.setNavigationVector(navigationVector).execute();
                break;
            // NAVIGATION_TAKEOFF, NAVIGATION_LANDING and NAVIGATION_EMERGENCY map to takeOff, land
            // and emergency, none with parameters.
            case NAVIGATION_TAKEOFF:
                handler.takeOff().execute();
                break;
            case NAVIGATION_LANDING:
                handler.land().execute();
                break;
            case NAVIGATION_EMERGENCY:
                handler.emergency().execute();
                break;
            case LIST_MISSION_PICTURES:
                ListMissionPicturesCommand listMissionPicturesCommand = (ListMissionPicturesCommand) command;
                // Listing and fetching mission pictures both take only the mission directory from
                // the command.
                handler.listMissionPictures(listMissionPicturesCommand.getMissionDir()).execute();
                break;
            case FETCH_MISSION_PICTURES:
                FetchMissionPicturesCommand fetchMissionPicturesCommand = (FetchMissionPicturesCommand) command;
                handler.fetchMissionPictures(fetchMissionPicturesCommand.getMissionDir()).execute();
                break;
            case LIST_LIVE_PHOTOS:
                ListLivePhotosCommand listLivePhotosCommand = (ListLivePhotosCommand) command;
                handler.listLivePhotos(listLivePhotosCommand.getRemotePath()).execute();
                break;
            case DOWNLOAD_LIVE_PHOTOS:
                DownloadLivePhotosCommand downloadLivePhotosCommand = (DownloadLivePhotosCommand) command;
                // Remote path, local path and file names are forwarded in that order.
                handler.downloadLivePhotos(downloadLivePhotosCommand.getRemotePath(), downloadLivePhotosCommand.getLocalPath(), downloadLivePhotosCommand.getFileNames()).execute();
                break;
            case ABORT_FETCH_MISSION_PICTURES:
                // Takes no parameters.
                handler.abortFetchMissionPictures().execute();
                break;
            case ENABLE_VIDEO:
                handler.enableVideo().execute();
                break;
            case START_VIDEO_STREAM:
                StartVideoStreamCommand startVideoStreamCommand = (StartVideoStreamCommand) command;
                // START_VIDEO_STREAM maps to setPreviewSurface with the surface carried in the
                // command. ENABLE_VIDEO and DISABLE_VIDEO take no parameters.
                handler.setPreviewSurface(startVideoStreamCommand.getSurface()).execute();
                break;
            case DISABLE_VIDEO:
                handler.disableVideo().execute();
                break;
            case ENABLE_LIVE_PREVIEW:
                EnableLivePreviewCommand enableLivePreviewCommand = (EnableLivePreviewCommand) command;
                // The work directory from the command is forwarded.
                handler.enableLivePreview(enableLivePreviewCommand.getWorkDir()).execute();
                break;
            case DISABLE_LIVE_PREVIEW:
                handler.disableLivePreview().execute();
                break;
            case CUSTOM_COMMAND:
                CustomCommand custom = (CustomCommand) command;
                // The payload is forwarded without being interpreted here.
                handler.customCommand(custom.getPayload()).execute();
                break;
            case ENABLE_LOG:
                handler.enableLog().execute();
                break;
            case DISABLE_LOG:
                handler.disableLog().execute();
                break;
            // Magnetometer calibration has prepare, start and cancel steps; radiometric
            // calibration adds a next-step command. None of them carry parameters.
            case PREPARE_MAGNETOMETER_CALIBRATION:
                handler.prepareMagnetometerCalibration().execute();
                break;
            case START_MAGNETOMETER_CALIBRATION:
                handler.startMagnetometerCalibration().execute();
                break;
            case CANCEL_MAGNETOMETER_CALIBRATION:
                handler.cancelMagnetometerCalibration().execute();
                break;
            case PREPARE_RADIOMETRIC_CALIBRATION:
                handler.prepareRadiometricCalibration().execute();
                break;
            case NEXT_STEP_RADIOMETRIC_CALIBRATION:
                handler.nextStepRadiometricCalibration().execute();
                break;
            case START_RADIOMETRIC_CALIBRATION:
                handler.startRadiometricCalibration().execute();
                break;
            case CANCEL_RADIOMETRIC_CALIBRATION:
                handler.cancelRadiometricCalibration().execute();
                break;
            // Prepare, download, upload and cancel for the firmware update carry no parameters.
            // Each maps to the dispatcher method of the same name.
            case PREPARE_FIRMWARE_UPDATE:
                handler.prepareFirmwareUpdate().execute();
                break;
            case DOWNLOAD_FIRMWARE_UPDATE:
                handler.downloadFirmwareUpdate().execute();
                break;
            case UPLOAD_FIRMWARE_UPDATE:
                handler.uploadFirmwareUpdate().execute();
                break;
            case CANCEL_FIRMWARE_UPDATE:
                handler.cancelFirmwareUpdate().execute();
                break;
            case CLOSE_DIALOG:
                handler.closeDialog().execute();
                break;
            case SET_INTERNAL_CAMERA:
                SetInternalCameraCommand setInternalCameraCommand = (SetInternalCameraCommand) command;
                // The camera name from the command is forwarded.
                handler.setInternalCamera(setInternalCameraCommand.getCameraName()).execute();
                break;
            case DOWNLOAD_LOG:
                DownloadLogCommand downloadLogCommand = (DownloadLogCommand) command;
                // The local destination path from the command is forwarded.
                handler.downloadLog(downloadLogCommand.getLocalPath()).execute();
                break;
            case ENABLE_VENDOR_LOGGING:
                EnableVendorLoggingCommand enableVendorLoggingCommand = (EnableVendorLoggingCommand) command;
                // The user id from the command is forwarded.
                handler.enableVendorLogging(enableVendorLoggingCommand.getUserId()).execute();
                break;
            case DISABLE_VENDOR_LOGGING:
                handler.disableVendorLogging().execute();
                break;
            default:
                // Any type without a case, including non-command message types, gets a
                // NotImplementedMessage reply instead of an exception.
                responder.publishResponse(new NotImplementedMessage());
                break;
        }
    }

    /**
     * Set the responding channel where all the outcomes can be sent
     */
    public void setResponder(ResponseSink responder) {
        // Also hands the sink to the handler, so setHandler must be called first or this throws a
        // NullPointerException.
        this.responder = responder;
        handler.setChannel(responder);
    }

    public void setServer(TelemetryPublisher server) {
        this.server = server;
    }

}
