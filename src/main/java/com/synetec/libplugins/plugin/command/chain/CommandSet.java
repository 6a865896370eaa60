/*
 * Declares the factory from which CommandDispatcher draws commands: one method per connection,
 * flight, mission, picture, calibration, firmware, logging and preview operation, each returning a
 * BaseCommand that does its work only when execute is called. Implementations may return null,
 * which the dispatcher replaces with a NotImplementedCommand; DefaultCommandSet fills most methods
 * with such placeholders and leaves eight abstract. Arguments are handed over once, at build time.
 */
package com.synetec.libplugins.plugin.command.chain;

import android.view.Surface;

import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.PhotoImageDistortionFixedType;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;

import java.io.File;
import java.util.List;
import java.util.Locale;

public interface CommandSet {

    /**
     * Each call should return a new command: the dispatcher writes the channel onto the returned
     * object, so one shared instance would carry whichever channel the last build set.
     */
    BaseCommand takePicture();

    BaseCommand uploadFirmwareUpdate();

    BaseCommand enableVideo();

    BaseCommand setApproachSector(ApproachSector value);

    BaseCommand fetchMissionPictures(File missionDir);

    BaseCommand startMission(File missionDir, MissionMode mode);

    BaseCommand setLocale(Locale locale);

    BaseCommand generateMission(Mission mission);

    BaseCommand beginTakeoffItemList(MissionMode mode);

    BaseCommand setNavigationVector(NavigationVector vector);

    /**
     * preset picks a fixed distortion type and customType carries free text; the dispatcher
     * forwards its value argument into customType.
     */
    BaseCommand setPhotoImageDistortionType(PhotoImageDistortionFixedType preset, String customType);

    BaseCommand setInternalCamera(String cameraName);

    BaseCommand connect(String droneId, String cameraId);

    BaseCommand downloadLivePhotos(String remotePath, String localPath, List<String> fileNames);

    BaseCommand setPreviewSurface(Surface surface);

    /**
     * The returned command keeps the publisher; DefaultCommandSet's version calls notifyReady on
     * it at execute time.
     */
    BaseCommand broadcast(TelemetryPublisher publisher);

    BaseCommand disableLivePreview();

    BaseCommand listMissionPictures(File missionDir);

    /**
     * @param type the type of event to be send to the client plugin
     * @return the command to be run when the client plugin should be notified of some event
     */
    BaseCommand sendPluginEvent(String type);

    BaseCommand startMagnetometerCalibration();

    BaseCommand saveMissionArtifacts(File directory);

    BaseCommand listLivePhotos(String remotePath);

    BaseCommand endTakeoffItemList();

    BaseCommand enableLivePreview(File workDir);

    BaseCommand downloadLog(String localPath);

    BaseCommand takeOff();

    BaseCommand enableVendorLogging(String userId);

    BaseCommand prepareRadiometricCalibration();

    BaseCommand customCommand(String payload);

    BaseCommand land();

    BaseCommand nextStepRadiometricCalibration();

    BaseCommand abortFetchMissionPictures();

    BaseCommand startRadiometricCalibration();

    BaseCommand downloadFirmwareUpdate();

    BaseCommand abortMission();

    BaseCommand cancelRadiometricCalibration();

    BaseCommand emergency();

    BaseCommand closeDialog();

    BaseCommand disableVendorLogging();

    BaseCommand cancelFirmwareUpdate();

    BaseCommand disconnect();

    BaseCommand prepareFirmwareUpdate();

    BaseCommand returnToLaunch();

    BaseCommand enableLog();

    BaseCommand prepareMagnetometerCalibration();

    BaseCommand abortReturnToLaunch();

    BaseCommand disableVideo();

    BaseCommand cancelMagnetometerCalibration();

    BaseCommand calibrateSensors();
}
