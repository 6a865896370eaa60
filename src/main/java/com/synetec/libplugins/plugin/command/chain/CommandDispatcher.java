/*
 * Builds ready-to-run commands for callers: each builder asks the configured CommandSet for a
 * command, and wrapCommand then attaches the dispatcher's channel before returning it. A null from
 * the CommandSet is replaced by a NotImplementedCommand, so no builder ever returns null.
 * setCommandSet must be called before any builder, and setChannel before building any command that
 * publishes on its channel. The channel is copied onto the command when it is built, not when it
 * executes.
 */
package com.synetec.libplugins.plugin.command.chain;

import android.view.Surface;

import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.PhotoImageDistortionFixedType;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.command.ResponseSink;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class CommandDispatcher {

    /**
     * Source of concrete commands; until setCommandSet is called, every builder throws a
     * NullPointerException when it dereferences this field.
     */
    private CommandSet commandSet;
    /**
     * Copied onto each built command; if still null, commands that read their channel, such as
     * NotImplementedCommand, throw only when they execute.
     */
    private ResponseSink channel;

    public BaseCommand takePicture() {
        // Every builder has this shape: delegate to commandSet with the arguments unchanged, then
        // pass the result through wrapCommand.
        return wrapCommand(commandSet.takePicture());
    }

    public BaseCommand uploadFirmwareUpdate() {
        return wrapCommand(commandSet.uploadFirmwareUpdate());
    }

    public void setCommandSet(CommandSet commandSet) {
        // Replacing the set affects only commands built afterwards; commands already returned keep
        // their own behaviour.
        this.commandSet = commandSet;
    }

    public BaseCommand abortMission() {
        return wrapCommand(commandSet.abortMission());
    }

    public BaseCommand abortReturnToLaunch() {
        return wrapCommand(commandSet.abortReturnToLaunch());
    }

    public BaseCommand saveMissionArtifacts(File directory) {
        return wrapCommand(commandSet.saveMissionArtifacts(directory));
    }

    public BaseCommand cancelMagnetometerCalibration() {
        return wrapCommand(commandSet.cancelMagnetometerCalibration());
    }

    public BaseCommand cancelRadiometricCalibration() {
        return wrapCommand(commandSet.cancelRadiometricCalibration());
    }

    public BaseCommand closeDialog() {
        return wrapCommand(commandSet.closeDialog());
    }

    public BaseCommand disableLivePreview() {
        return wrapCommand(commandSet.disableLivePreview());
    }

    /**
     * Builds exactly the same command as closeDialog(), through CommandSet.closeDialog.
     */
    public BaseCommand disableLog() {
        return wrapCommand(commandSet.closeDialog());
    }

    public BaseCommand disableVendorLogging() {
        return wrapCommand(commandSet.disableVendorLogging());
    }

    public BaseCommand disableVideo() {
        return wrapCommand(commandSet.disableVideo());
    }

    public BaseCommand disconnect() {
        return wrapCommand(commandSet.disconnect());
    }

    public BaseCommand downloadFirmwareUpdate() {
        return wrapCommand(commandSet.downloadFirmwareUpdate());
    }

    public BaseCommand enableLog() {
        return wrapCommand(commandSet.enableLog());
    }

    public BaseCommand enableVideo() {
        return wrapCommand(commandSet.enableVideo());
    }

    public BaseCommand endTakeoffItemList() {
        return wrapCommand(commandSet.endTakeoffItemList());
    }

    public BaseCommand emergency() {
        return wrapCommand(commandSet.emergency());
    }

    public BaseCommand land() {
        return wrapCommand(commandSet.land());
    }

    public BaseCommand takeOff() {
        return wrapCommand(commandSet.takeOff());
    }

    public BaseCommand nextStepRadiometricCalibration() {
        return wrapCommand(commandSet.nextStepRadiometricCalibration());
    }

    public BaseCommand prepareFirmwareUpdate() {
        return wrapCommand(commandSet.prepareFirmwareUpdate());
    }

    public BaseCommand prepareMagnetometerCalibration() {
        return wrapCommand(commandSet.prepareMagnetometerCalibration());
    }

    public BaseCommand prepareRadiometricCalibration() {
        return wrapCommand(commandSet.prepareRadiometricCalibration());
    }

    public BaseCommand returnToLaunch() {
        return wrapCommand(commandSet.returnToLaunch());
    }

    public BaseCommand startMagnetometerCalibration() {
        return wrapCommand(commandSet.startMagnetometerCalibration());
    }

    public BaseCommand startRadiometricCalibration() {
        return wrapCommand(commandSet.startRadiometricCalibration());
    }

    /**
     * Sets the channel which is attached to every command returned by this dispatcher.
     */
    public void setChannel(ResponseSink channel) {
        // Commands built earlier keep the channel they were given; only commands built after this
        // call see the new one.
        this.channel = channel;
    }

    public BaseCommand connect(String droneId, String cameraId) {
        // The identifiers are forwarded as given; no null or empty check happens at this level.
        return wrapCommand(commandSet.connect(droneId, cameraId));
    }

    public BaseCommand fetchMissionPictures(File missionDir) {
        return wrapCommand(commandSet.fetchMissionPictures(missionDir));
    }

    public BaseCommand listMissionPictures(File missionDir) {
        return wrapCommand(commandSet.listMissionPictures(missionDir));
    }

    public BaseCommand enableVendorLogging(String userId) {
        return wrapCommand(commandSet.enableVendorLogging(userId));
    }

    public BaseCommand listLivePhotos(String remotePath) {
        return wrapCommand(commandSet.listLivePhotos(remotePath));
    }

    public BaseCommand sendPluginEvent(String value) {
        // With DefaultCommandSet this returns a command that publishes a PluginEventMessage on the
        // channel attached here, so that channel must be set before this builder is called.
        return wrapCommand(commandSet.sendPluginEvent(value));
    }

    public BaseCommand setInternalCamera(String cameraName) {
        return wrapCommand(commandSet.setInternalCamera(cameraName));
    }

    public BaseCommand setLocale(Locale value) {
        return wrapCommand(commandSet.setLocale(value));
    }

    public BaseCommand downloadLog(String localPath) {
        return wrapCommand(commandSet.downloadLog(localPath));
    }

    public BaseCommand cancelFirmwareUpdate() {
        return wrapCommand(commandSet.cancelFirmwareUpdate());
    }

    public BaseCommand beginTakeoffItemList(MissionMode mode) {
        return wrapCommand(commandSet.beginTakeoffItemList(mode));
    }

    public BaseCommand generateMission(Mission mission) {
        return wrapCommand(commandSet.generateMission(mission));
    }

    public BaseCommand startMission(File missionDir, MissionMode mode) {
        return wrapCommand(commandSet.startMission(missionDir, mode));
    }

    public BaseCommand setPhotoImageDistortionType(PhotoImageDistortionFixedType type,
                                        String value) {
        return wrapCommand(commandSet.setPhotoImageDistortionType(type, value));
    }

    public BaseCommand setApproachSector(ApproachSector value) {
        return wrapCommand(commandSet.setApproachSector(value));
    }

    public BaseCommand setNavigationVector(NavigationVector value) {
        return wrapCommand(commandSet.setNavigationVector(value));
    }

    public BaseCommand downloadLivePhotos(String remotePath, String localPath, List<String> fileNames) {
        // The list is passed on by reference; the dispatcher makes no copy, so later changes by
        // the caller are visible to the command.
        return wrapCommand(commandSet.downloadLivePhotos(remotePath, localPath, fileNames));
    }

    public BaseCommand abortFetchMissionPictures() {
        return wrapCommand(commandSet.abortFetchMissionPictures());
    }

    public BaseCommand setPreviewSurface(Surface surface) {
        return wrapCommand(commandSet.setPreviewSurface(surface));
    }

    public BaseCommand enableLivePreview(File workDir) {
        return wrapCommand(commandSet.enableLivePreview(workDir));
    }

    public BaseCommand customCommand(String payload) {
        return wrapCommand(commandSet.customCommand(payload));
    }

    public BaseCommand broadcast(TelemetryPublisher publisher) {
        // DefaultCommandSet's broadcast never reads its channel, so this command runs even when
        // the dispatcher channel is null, although wrapCommand still attaches it.
        return wrapCommand(commandSet.broadcast(publisher));
    }

    private BaseCommand wrapCommand(BaseCommand command) {
        // Null means the CommandSet offers nothing for this operation; recursing with a fresh
        // NotImplementedCommand reuses the else branch so the placeholder gets the channel too,
        // and the recursion stops after one level because the new object is never null.
        if (command == null) {
            return wrapCommand(new NotImplementedCommand());
        } else {
            // For a SequenceCommand this call goes through its override, which pushes the same
            // channel to each child command as well.
            command.setReliableChannel(this.channel);
            return command;
        }
    }
}
