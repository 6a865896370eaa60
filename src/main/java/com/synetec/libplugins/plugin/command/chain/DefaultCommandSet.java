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
 * Answers most requests with NotImplementedCommand; subclasses must supply the eight abstract
 * methods at the end.
 */
public abstract class DefaultCommandSet implements CommandSet {

    @Override
    public BaseCommand requestStatus() {
        // A fresh instance on every call, so each caller can attach its own channel.
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand requestHealth() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand handleEvent(final TelemetryPublisher publisher) {
        // Uses no channel, so this command runs even without one; it never publishes a response.
        return new BaseCommand() {

            @Override
            public void execute2() {
                // The publisher is captured when the command is built and invoked only when
                // execute2 runs.
                publisher.notifyReady();
            }
        };
    }

    @Override
    public BaseCommand exportFile(File filename) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand saveFile(File filename) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand openFile(File file) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand takeOff() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand land() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand goHome() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand abort() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand arm() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand disarm() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand calibrate() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand upload() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand download() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand pause() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand continueMission() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand confirm() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand retry() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand flush() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand reboot() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand enable() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand disable() {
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
    public BaseCommand stop() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setProfile(String profileName) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand selectProfile(String profileName) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setTag(String tag) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setAlias(String alias) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand selectItem(String key) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand sendPluginEvent(final String eventName) {
        // The channel is read when execute2 runs, so it must be set by then or the call throws.
        return new BaseCommand() {
            @Override
            public void execute2() {
                // The event name is captured when the command is built and sent unchanged in the
                // message.
                getReliableChannel().publishResponse(new PluginEventMessage(eventName));
            }
        };
    }

    @Override
    public BaseCommand resume() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand loadMission(File missionArchiveFile, MissionMode mode) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setDistortionFix(PhotoImageDistortionFixedType id, String value) {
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
    public BaseCommand importFile(File filename) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand putProperties(String type, String value, List<String> imageIds) {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand start() {
        return new NotImplementedCommand();
    }

    @Override
    public BaseCommand setPreviewSurface(Surface surface) {
        return new NotImplementedCommand();
    }

    /**
     * No default for these eight; every concrete command set must provide them.
     */
    @Override
    public abstract BaseCommand setMissionMode(MissionMode mode);

    @Override
    public abstract BaseCommand uploadMission(Mission mission);

    @Override
    public abstract BaseCommand putProperty(String id, String value);

    @Override
    public abstract BaseCommand reset();

    @Override
    public abstract BaseCommand prepare();

    @Override
    public abstract BaseCommand cancel();

    @Override
    public abstract BaseCommand finish();

    @Override
    public abstract BaseCommand shutdown();
}
