/*
 * Base CommandSet whose methods mostly return a new NotImplementedCommand, so a subclass overrides
 * only the operations its vehicle supports. Two builders do real work: broadcast calls notifyReady
 * on the captured publisher, and sendPluginEvent publishes a PluginEventMessage on the command's
 * channel. Eight methods, covering connect, disconnect, the takeoff item list, mission generation,
 * mission abort and return to launch, stay abstract, so every concrete subclass must supply them.
 */
package com.synetec.libplugins.plugin.command.chain;

import android.view.Surface;

import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.PhotoImageDistortionFixedType;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.protocol.message.response.PluginEventMessage;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Cannot be instantiated directly; a subclass fills in the abstract methods and overrides any
 * placeholder it can serve.
 */
public abstract class DefaultCommandSet implements CommandSet {

    @Override
    public BaseCommand takePicture() {
        // A new instance per call is needed because the dispatcher writes the channel onto the
        // returned object, so each command keeps the channel of its own build.
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand uploadFirmwareUpdate() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand broadcast(final TelemetryPublisher publisher) {
        // This command never calls getReliableChannel, so it does not throw when no channel was
        // attached.
        return new BaseCommand() {

            @Override
            public void execute() {
                // The publisher is captured when the command is built and invoked only when
                // execute runs.
                publisher.notifyReady();
            }
        };
    }

    @Override
    public BaseCommand listMissionPictures(File missionDir) {
        // Placeholder builders ignore their parameters, so null or invalid arguments never fail at
        // build time; the caller learns of the missing support only from the NotImplementedMessage
        // sent at execute.
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand saveMissionArtifacts(File directory) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand enableLivePreview(File workDir) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand takeOff() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand prepareRadiometricCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand land() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand nextStepRadiometricCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand abortFetchMissionPictures() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand startRadiometricCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand downloadFirmwareUpdate() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand cancelRadiometricCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand emergency() {
        // Without an override, an emergency request is answered with the NotImplementedMessage
        // placeholder and nothing else happens.
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand closeDialog() {
        // CommandDispatcher.disableLog also routes to this method, so overriding it changes the
        // result of both dispatcher calls.
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand disableVendorLogging() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand cancelFirmwareUpdate() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand prepareFirmwareUpdate() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand enableLog() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand prepareMagnetometerCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand disableVideo() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand cancelMagnetometerCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand calibrateSensors() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setLocale(Locale locale) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand disableLivePreview() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand listLivePhotos(String remotePath) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand downloadLog(String localPath) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand enableVendorLogging(String userId) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand customCommand(String payload) {
        // The payload is dropped here; only an override can interpret it.
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setInternalCamera(String cameraName) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand sendPluginEvent(final String eventName) {
        // The channel is read when execute runs, so it must be set by then or the call throws.
        return new BaseCommand() {
            @Override
            public void execute() {
                // eventName was captured when the command was built and is passed to
                // PluginEventMessage unchanged, including null.
                getReliableChannel().publishResponse(new PluginEventMessage(eventName));
            }
        };
    }

    @Override
    public BaseCommand startMagnetometerCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand startMission(File missionDir, MissionMode mode) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setPhotoImageDistortionType(PhotoImageDistortionFixedType preset, String customType) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setApproachSector(ApproachSector value) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setNavigationVector(NavigationVector vector) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand fetchMissionPictures(File missionDir) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand downloadLivePhotos(String remotePath, String localPath, List<String> fileNames) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand enableVideo() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setPreviewSurface(Surface surface) {
        return new NotImplementedCommand();
    }

    /**
     * This method and the seven below have no placeholder; a subclass that omits any of them
     * compiles only if it is itself abstract.
     */
    @Override
    public abstract BaseCommand beginTakeoffItemList(MissionMode mode);

    @Override
    public abstract BaseCommand generateMission(Mission mission);

    @Override
    public abstract BaseCommand connect(String droneId, String cameraId);

    @Override
    public abstract BaseCommand endTakeoffItemList();

    @Override
    public abstract BaseCommand abortMission();

    @Override
    public abstract BaseCommand disconnect();

    @Override
    public abstract BaseCommand returnToLaunch();

    @Override
    public abstract BaseCommand abortReturnToLaunch();
}
