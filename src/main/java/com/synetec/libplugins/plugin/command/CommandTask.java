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

    private Message command;

    private CommandDispatcher handler;

    private TelemetryPublisher server;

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
        switch (command.getType()) {
            case BROADCAST:
                handler.handleEvent(server).start();
                break;
            case TELEMETRY_TCP_PORT:
                responder.publishResponse(new TelemetryTCPPort(server.getPort()));
                break;
            case CONNECT:
                ConnectCommand connectCommand = (ConnectCommand) command;
                handler.putProperty(connectCommand.getSelectDroneId(), connectCommand.getSelectCameraId()).start();
                break;
            case DISCONNECT:
                handler.cancel().start();
                break;
            case SET_LOCALE:
                SetLocaleCommand setLocaleCommand = (SetLocaleCommand) command;
                handler.setLocale(setLocaleCommand.getLocale()).start();
                break;
            case BEGIN_TAKEOFF_ITEM_LIST:
                BeginTakeoffItemListCommand beginTakeoffItemListCommand = (BeginTakeoffItemListCommand) command;
                handler.setMissionMode(beginTakeoffItemListCommand.getMissionMode()).start();
                break;
            case END_TAKEOFF_ITEM_LIST:
                handler.reset().start();
                break;
            case GENERATE_MISSION:
                Mission mission = ((GenerateMissionCommand) command).getMission();
                handler.uploadMission(mission).start();
                break;
            case START_MISSION:
                StartMissionCommand startMissionCommand = (StartMissionCommand) command;
                handler.loadMission(startMissionCommand.getMissionDir(), startMissionCommand.getMissionMode()).start();
                break;
            case SAVE_MISSION_ARTIFACTS:
                SaveMissionArtifactsCommand saveMissionArtifactsCommand = (SaveMissionArtifactsCommand) command;
                handler.saveFile(saveMissionArtifactsCommand.getDirectory()).start();
                break;
            case TAKE_PICTURE:
                handler.requestStatus().start();
                break;
            case SET_PHOTO_IMAGE_DISTORTION_TYPE:
                SetPhotoImageDistortionTypeCommand setPhotoImageDistortionTypeCommand = (SetPhotoImageDistortionTypeCommand) command;
                handler.setDistortionFix(setPhotoImageDistortionTypeCommand.getPreset(), setPhotoImageDistortionTypeCommand.getCustomType()).start();
                break;
            case ABORT_MISSION:
                handler.prepare().start();
                break;
            case RETURN_TO_LAUNCH:
                handler.finish().start();
                break;
            case ABORT_RETURN_TO_LAUNCH:
                handler.shutdown().start();
                break;
            case SET_APPROACH_SECTOR:
                SetApproachSectorCommand setApproachSectorCommand = (SetApproachSectorCommand) command;
                handler.setApproachSector(setApproachSectorCommand.getApproachSector()).start();
                break;
            case NAVIGATION_VECTOR:
                NavigationVector navigationVector = ((NavigationVectorCommand) command).getNavigationVector();
                handler.setNavigationVector(navigationVector).start();
                break;
            case NAVIGATION_TAKEOFF:
                handler.takeOff().start();
                break;
            case NAVIGATION_LANDING:
                handler.goHome().start();
                break;
            case NAVIGATION_EMERGENCY:
                handler.download().start();
                break;
            case LIST_MISSION_PICTURES:
                ListMissionPicturesCommand listMissionPicturesCommand = (ListMissionPicturesCommand) command;
                handler.exportFile(listMissionPicturesCommand.getMissionDir()).start();
                break;
            case FETCH_MISSION_PICTURES:
                FetchMissionPicturesCommand fetchMissionPicturesCommand = (FetchMissionPicturesCommand) command;
                handler.importFile(fetchMissionPicturesCommand.getMissionDir()).start();
                break;
            case LIST_LIVE_PHOTOS:
                ListLivePhotosCommand listLivePhotosCommand = (ListLivePhotosCommand) command;
                handler.setProfile(listLivePhotosCommand.getRemotePath()).start();
                break;
            case DOWNLOAD_LIVE_PHOTOS:
                DownloadLivePhotosCommand downloadLivePhotosCommand = (DownloadLivePhotosCommand) command;
                handler.putProperties(downloadLivePhotosCommand.getRemotePath(), downloadLivePhotosCommand.getLocalPath(), downloadLivePhotosCommand.getFileNames()).start();
                break;
            case ABORT_FETCH_MISSION_PICTURES:
                handler.arm().start();
                break;
            case ENABLE_VIDEO:
                handler.start().start();
                break;
            case START_VIDEO_STREAM:
                StartVideoStreamCommand startVideoStreamCommand = (StartVideoStreamCommand) command;
                handler.setPreviewSurface(startVideoStreamCommand.getSurface()).start();
                break;
            case DISABLE_VIDEO:
                handler.enable().start();
                break;
            case ENABLE_LIVE_PREVIEW:
                EnableLivePreviewCommand enableLivePreviewCommand = (EnableLivePreviewCommand) command;
                handler.openFile(enableLivePreviewCommand.getWorkDir()).start();
                break;
            case DISABLE_LIVE_PREVIEW:
                handler.stop().start();
                break;
            case CUSTOM_COMMAND:
                CustomCommand custom = (CustomCommand) command;
                handler.setAlias(custom.getPayload()).start();
                break;
            case ENABLE_LOG:
                handler.flush().start();
                break;
            case DISABLE_LOG:
                handler.pause2().start();
                break;
            case PREPARE_MAGNETOMETER_CALIBRATION:
                handler.reboot().start();
                break;
            case START_MAGNETOMETER_CALIBRATION:
                handler.resume().start();
                break;
            case CANCEL_MAGNETOMETER_CALIBRATION:
                handler.disable().start();
                break;
            case PREPARE_RADIOMETRIC_CALIBRATION:
                handler.land().start();
                break;
            case NEXT_STEP_RADIOMETRIC_CALIBRATION:
                handler.abort().start();
                break;
            case START_RADIOMETRIC_CALIBRATION:
                handler.disarm().start();
                break;
            case CANCEL_RADIOMETRIC_CALIBRATION:
                handler.upload().start();
                break;
            case PREPARE_FIRMWARE_UPDATE:
                handler.retry().start();
                break;
            case DOWNLOAD_FIRMWARE_UPDATE:
                handler.calibrate().start();
                break;
            case UPLOAD_FIRMWARE_UPDATE:
                handler.requestHealth().start();
                break;
            case CANCEL_FIRMWARE_UPDATE:
                handler.confirm().start();
                break;
            case CLOSE_DIALOG:
                handler.pause().start();
                break;
            case SET_INTERNAL_CAMERA:
                SetInternalCameraCommand setInternalCameraCommand = (SetInternalCameraCommand) command;
                handler.selectItem(setInternalCameraCommand.getCameraName()).start();
                break;
            case DOWNLOAD_LOG:
                DownloadLogCommand downloadLogCommand = (DownloadLogCommand) command;
                handler.selectProfile(downloadLogCommand.getLocalPath()).start();
                break;
            case ENABLE_VENDOR_LOGGING:
                EnableVendorLoggingCommand enableVendorLoggingCommand = (EnableVendorLoggingCommand) command;
                handler.setTag(enableVendorLoggingCommand.getUserId()).start();
                break;
            case DISABLE_VENDOR_LOGGING:
                handler.continueMission().start();
                break;
            default:
                responder.publishResponse(new NotImplementedMessage());
                break;
        }
    }

    /**
     * Set the responding channel where all the outcomes can be sent
     */
    public void setResponder(ResponseSink responder) {
        this.responder = responder;
        handler.setChannel(responder);
    }

    public void setServer(TelemetryPublisher server) {
        this.server = server;
    }

}
