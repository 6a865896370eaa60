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

/**
 * Builds commands from the CommandSet and attaches this dispatcher's channel to each one before
 * returning it.
 */
public class CommandDispatcher {

    /**
     * Must be set before any command method is called, otherwise the first call fails on a null
     * reference.
     */
    private CommandSet commandSet;
    /**
     * Attached as it stands when a command is built; changing it later does not affect commands
     * already returned.
     */
    private ResponseSink channel;

    public BaseCommand requestStatus() {
        return wrapCommand(commandSet.requestStatus());
    }

    public BaseCommand requestHealth() {
        return wrapCommand(commandSet.requestHealth());
    }

    public void setCommandSet(CommandSet commandSet) {
        this.commandSet = commandSet;
    }

    public BaseCommand prepare() {
        return wrapCommand(commandSet.prepare());
    }

    public BaseCommand shutdown() {
        return wrapCommand(commandSet.shutdown());
    }

    public BaseCommand saveFile(File filename) {
        return wrapCommand(commandSet.saveFile(filename));
    }

    public BaseCommand disable() {
        return wrapCommand(commandSet.disable());
    }

    public BaseCommand upload() {
        return wrapCommand(commandSet.upload());
    }

    public BaseCommand pause() {
        return wrapCommand(commandSet.pause());
    }

    public BaseCommand stop() {
        return wrapCommand(commandSet.stop());
    }

    /**
     * Builds exactly the same command as pause(), through CommandSet.pause.
     */
    public BaseCommand pause2() {
        return wrapCommand(commandSet.pause());
    }

    public BaseCommand continueMission() {
        return wrapCommand(commandSet.continueMission());
    }

    public BaseCommand enable() {
        return wrapCommand(commandSet.enable());
    }

    public BaseCommand cancel() {
        return wrapCommand(commandSet.cancel());
    }

    public BaseCommand calibrate() {
        return wrapCommand(commandSet.calibrate());
    }

    public BaseCommand flush() {
        return wrapCommand(commandSet.flush());
    }

    public BaseCommand start() {
        return wrapCommand(commandSet.start());
    }

    public BaseCommand reset() {
        return wrapCommand(commandSet.reset());
    }

    public BaseCommand download() {
        return wrapCommand(commandSet.download());
    }

    public BaseCommand goHome() {
        return wrapCommand(commandSet.goHome());
    }

    public BaseCommand takeOff() {
        return wrapCommand(commandSet.takeOff());
    }

    public BaseCommand abort() {
        return wrapCommand(commandSet.abort());
    }

    public BaseCommand retry() {
        return wrapCommand(commandSet.retry());
    }

    public BaseCommand reboot() {
        return wrapCommand(commandSet.reboot());
    }

    public BaseCommand land() {
        return wrapCommand(commandSet.land());
    }

    public BaseCommand finish() {
        return wrapCommand(commandSet.finish());
    }

    public BaseCommand resume() {
        return wrapCommand(commandSet.resume());
    }

    public BaseCommand disarm() {
        return wrapCommand(commandSet.disarm());
    }

    /**
     * Sets the channel which is attached to every command returned by this dispatcher.
     */
    public void setChannel(ResponseSink channel) {
        this.channel = channel;
    }

    public BaseCommand putProperty(String valueTag, String value) {
        return wrapCommand(commandSet.putProperty(valueTag, value));
    }

    public BaseCommand importFile(File file) {
        return wrapCommand(commandSet.importFile(file));
    }

    public BaseCommand exportFile(File file) {
        return wrapCommand(commandSet.exportFile(file));
    }

    public BaseCommand setTag(String value) {
        return wrapCommand(commandSet.setTag(value));
    }

    public BaseCommand setProfile(String value) {
        return wrapCommand(commandSet.setProfile(value));
    }

    public BaseCommand sendPluginEvent(String value) {
        return wrapCommand(commandSet.sendPluginEvent(value));
    }

    public BaseCommand selectItem(String value) {
        return wrapCommand(commandSet.selectItem(value));
    }

    public BaseCommand setLocale(Locale value) {
        return wrapCommand(commandSet.setLocale(value));
    }

    public BaseCommand selectProfile(String value) {
        return wrapCommand(commandSet.selectProfile(value));
    }

    public BaseCommand confirm() {
        return wrapCommand(commandSet.confirm());
    }

    public BaseCommand setMissionMode(MissionMode mode) {
        return wrapCommand(commandSet.setMissionMode(mode));
    }

    public BaseCommand uploadMission(Mission mission) {
        return wrapCommand(commandSet.uploadMission(mission));
    }

    public BaseCommand loadMission(File file, MissionMode mode) {
        return wrapCommand(commandSet.loadMission(file, mode));
    }

    public BaseCommand setDistortionFix(PhotoImageDistortionFixedType type,
                                        String value) {
        return wrapCommand(commandSet.setDistortionFix(type, value));
    }

    public BaseCommand setApproachSector(ApproachSector value) {
        return wrapCommand(commandSet.setApproachSector(value));
    }

    public BaseCommand setNavigationVector(NavigationVector value) {
        return wrapCommand(commandSet.setNavigationVector(value));
    }

    public BaseCommand putProperties(String valueTag, String value, List<String> names) {
        return wrapCommand(commandSet.putProperties(valueTag, value, names));
    }

    public BaseCommand arm() {
        return wrapCommand(commandSet.arm());
    }

    public BaseCommand setPreviewSurface(Surface surface) {
        return wrapCommand(commandSet.setPreviewSurface(surface));
    }

    public BaseCommand openFile(File file) {
        return wrapCommand(commandSet.openFile(file));
    }

    public BaseCommand setAlias(String identifier) {
        return wrapCommand(commandSet.setAlias(identifier));
    }

    /**
     * Unlike most entries, DefaultCommandSet gives this a real command that notifies the
     * publisher.
     */
    public BaseCommand handleEvent(TelemetryPublisher publisher) {
        return wrapCommand(commandSet.handleEvent(publisher));
    }

    /**
     * A null from the CommandSet becomes a NotImplementedCommand, so callers never receive null.
     */
    private BaseCommand wrapCommand(BaseCommand command) {
        if (command == null) {
            // The recursion runs once: the new command is non-null, so it takes the else branch
            // and gets the channel.
            return wrapCommand(new NotImplementedCommand());
        } else {
            // If no channel was set, null is stored, and the command throws only when it calls
            // getReliableChannel.
            command.setReliableChannel(this.channel);
            return command;
        }
    }
}
