/*
 * Builds the command objects that the plugin framework runs for each request. Each command reads
 * or writes state held on PluginDJIService, such as the connected product, mission, recorder,
 * picture download and video controller. Video users are counted: the enable paths set the
 * resolution and then raise videoUseCount, and the disable paths lower it, so the video switches
 * off only when the count reaches zero. generateMission must come before startMission, because
 * startMission hands service.mission to the watcher and the start command. fetchMissionPictures
 * replaces any earlier download and stores the new one on the service, where abort paths and the
 * completion callback can reach it.
 */
package com.synetec.plugindji;

import android.view.Surface;

import com.synetec.coreutils.VersionUtils;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.libplugins.plugin.command.chain.DefaultCommandSet;
import com.synetec.libplugins.plugin.command.chain.SequenceCommand;
import com.synetec.plugindji.commands.AbortMissionCommand;
import com.synetec.plugindji.commands.CancelDownloadCommand;
import com.synetec.plugindji.commands.CustomMessageCommand;
import com.synetec.plugindji.commands.StartFreeFlightCommand;
import com.synetec.plugindji.commands.MissionUploadCommand;
import com.synetec.plugindji.commands.PictureDownloadCommand;
import com.synetec.plugindji.commands.PictureListCommand;
import com.synetec.plugindji.commands.ReturnToLaunchCommand;
import com.synetec.plugindji.commands.AbortReturnToLaunchCommand;
import com.synetec.plugindji.commands.SetSurfaceCommand;
import com.synetec.plugindji.commands.StartMissionCommand;
import com.synetec.plugindji.commands.TakePictureCommand;
import com.synetec.plugindji.commands.VideoRecordingCommand;
import com.synetec.plugindji.commands.VideoResolutionCommand;
import com.synetec.plugindji.commands.DisableLivePreviewCommand;
import com.synetec.plugindji.download.MissionQualifierFactory;
import com.synetec.plugindji.helpers.DroneModels;
import com.synetec.plugindji.mission.MissionOptimizer;
import com.synetec.plugindji.mission.messages.AutonomousMissionWatcher;
import com.synetec.plugindji.mission.messages.CustomMessageHandler;
import com.synetec.plugindji.dji.controllers.MediaController;
import com.synetec.plugindji.dji.controllers.VideoController;
import com.synetec.plugindji.events.objects.MissionGeneratedEvent;
import com.synetec.plugindji.rxcontrol.FlightControllerRx;
import com.synetec.plugindji.takeoffitem.TakeoffItemDjiPublisher;

import dji.sdk.products.Aircraft;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class CommandFactory extends DefaultCommandSet {

    /**
     * Holds the state shared across commands; commands in this package reach it through
     * factory.service.
     */
    final PluginDJIService service;
    // Number of active video users; the video is disabled once it drops to zero.
    int videoUseCount = 0;

    CommandFactory(final PluginDJIService service) {
        this.service = service;
    }

    /**
     * Every video release goes through this counter step, so the video is switched off only after
     * each enable has been matched by a release.
     */
    private BaseCommand createDecrementCommand() {
        return new DecrementVideoUseCommand(this);
    }

    /**
     * The resolution command comes first in the sequence and the count increment second, so a user
     * is counted after the resolution step.
     */
    private BaseCommand createIncrementCommand() {
        return new SequenceCommand(
                new VideoResolutionCommand(getVideoController()),
                new IncrementVideoUseCommand(this));
    }

    /**
     * Created lazily and cached on the service, so all commands share one controller. It is bound
     * to the product connected at the first call, and a later product change does not replace it.
     */
    final VideoController getVideoController() {
        if (service.videoController == null) {
            service.videoController = new VideoController(service.connectionManager.getConnectedProduct());
        }
        return service.videoController;
    }

    @Override
    public BaseCommand takePicture() {
        return new TakePictureCommand(service.droneManager, getVideoController(), service.connectionManager.getConnectedProduct());
    }

    @Override
    public BaseCommand endTakeoffItemList() {
        return service.getTakeOffItemPublisher().getCancelPreMissionCheckExecutor();
    }

    @Override
    public BaseCommand customCommand(String alias) {
        return new CustomMessageCommand(alias, service.connectionManager.getConnectedProduct());
    }

    @Override
    public BaseCommand abortFetchMissionPictures() {
        // The download reference is read when this command is built, so a download started
        // afterwards is not the one it cancels.
        return new CancelDownloadCommand(service.connectionManager, service.pictureDownload);
    }

    @Override
    public BaseCommand abortMission() {
        // The recorder is stopped after the abort in the chain. It is null if startMission was
        // never called, hence the check.
        return new AbortMissionCommand(service.eventBus, service.missionMode).andThenChannel(x -> {
            if (service.missionRecorder != null) {
                service.missionRecorder.stopRecording();
            }
        });
    }

    @Override
    public BaseCommand disconnect() {
        return new DisconnectCommand(this);
    }

    @Override
    public BaseCommand returnToLaunch() {
        return new ReturnToLaunchCommand(service.eventBus, service.connectionManager.getConnectedProduct());
    }

    @Override
    public BaseCommand abortReturnToLaunch() {
        return new AbortReturnToLaunchCommand(service.eventBus, service.connectionManager.getConnectedProduct());
    }

    @Override
    public BaseCommand disableVideo() {
        // Only lowers the count; for example, with two users enabled the first release leaves the
        // video on and the second turns it off.
        return createDecrementCommand();
    }

    @Override
    public BaseCommand connect(String droneId, String cameraId) {
        return new ConnectCommand(this);
    }

    @Override
    public BaseCommand enableLivePreview(File file) {
        // Counts one video user first, then starts recording the stream into the given file.
        return new SequenceCommand(
                createIncrementCommand(),
                new VideoRecordingCommand(getVideoController(), file));
    }

    @Override
    public BaseCommand setLocale(Locale locale) {
        return new SetLocaleCommand(this, locale);
    }

    @Override
    public BaseCommand listMissionPictures(File directory) {
        return new PictureListCommand(
                service.getBaseContext(),
                directory,
                new MediaController(service.connectionManager.getConnectedProduct()),
                // With no mission loaded there are no pending writes to wait for: the log is read
                // on the calling thread.
                service.missionRecorder != null ? service.missionRecorder.getExecutor() : Runnable::run);
    }

    @Override
    public BaseCommand beginTakeoffItemList(final MissionMode mode) {
        // The begin and end steps of the pre-mission check both come from the same publisher; for
        // waypoint missions startMission runs the end step before starting.
        return service.getTakeOffItemPublisher().getStartPreMissionCheckExecutor(mode);
    }

    @Override
    public BaseCommand generateMission(final Mission unoptimizedMission) {
        MissionOptimizer optimizer = new MissionOptimizer();
        // Optimization runs when the command is built, not when it executes; the optimized mission
        // replaces service.mission before the event and upload use it.
        service.mission = optimizer.optimizeMission(unoptimizedMission, service.connectionManager.getConnectedProduct());

        service.eventBus.emit(new MissionGeneratedEvent(service.mission));

        ((TakeoffItemDjiPublisher) service.getTakeOffItemPublisher()).setMission(service.mission);

        return new MissionUploadCommand(service.mission, service.connectionManager.getConnectedProduct());
    }

    @Override
    public BaseCommand disableLivePreview() {
        // Mirrors enableLivePreview: it stops the preview first, then releases the video use that
        // enableLivePreview counted.
        return new SequenceCommand(
                new DisableLivePreviewCommand(getVideoController()),
                createDecrementCommand());
    }

    @Override
    public BaseCommand startMission(final File file, MissionMode mode) {
        // Earlier listeners are removed before being replaced, so an old recorder or handler stops
        // receiving messages. In the waypoint branch the old customMessageHandler stays on the
        // service, already unsubscribed.
        service.unsubscribeListeners(service.missionRecorder, service.customMessageHandler);

        service.missionMode = mode;
        service.missionRecorder = new AutonomousMissionWatcher(mode, service.mission, file);
        // When the watcher reports ready, every drone state is sent again.
        service.missionRecorder.setReadyCallback(() -> service.droneManager.sendAllStates());
        service.getMessageDispatcher().subscribe(service.missionRecorder);
        // Waypoint missions end the pre-mission check and then start the uploaded mission. Any
        // other mode subscribes a custom message handler and starts free flight, with recording
        // chained after it.
        if (MissionMode.WAYPOINT.equals(mode)) {
            return new SequenceCommand(
                    endTakeoffItemList(),
                    new StartMissionCommand(
                            service.mission,
                            service.connectionManager,
                            service.droneManager,
                            service.eventBus,
                            service.missionTracker,
                            service.getBaseContext()));
        } else {
            service.customMessageHandler = new CustomMessageHandler(service.droneManager);
            service.getMessageDispatcher().subscribe(service.customMessageHandler);
            return new StartFreeFlightCommand(service.eventBus)
                    .andThenChannel(x -> service.missionRecorder.startMissionRecording());
        }
    }

    @Override
    public BaseCommand fetchMissionPictures(File directory) {
        // Only one download is kept: an earlier one is aborted before the new command replaces it.
        if (service.pictureDownload != null) {
            service.pictureDownload.abortDownload();
        }
        List qualifiers = null;
        final FlightControllerRx flightController = new FlightControllerRx((Aircraft) service.connectionManager.getConnectedProduct());
        // Blocks the calling thread for up to 10 seconds waiting for the firmware version, and
        // blockingGet throws if none arrives. Qualifiers stay null unless the firmware is at least
        // DroneModels.firmwareVersion. The cast assumes the product is an Aircraft.
        if (VersionUtils.of(flightController.fetchFirmwareVersion().timeout(10L, TimeUnit.SECONDS).blockingGet()).isAtLeast(DroneModels.firmwareVersion)) {
            final MissionQualifierFactory qft = new MissionQualifierFactory();
            qualifiers = qft.createQualifiers(directory, service.droneManager.getConnectedDrone());
        }
        // Stored so that abort paths can reach it; the service is passed as the completion
        // listener, and its onComplete clears this field.
        service.pictureDownload = new PictureDownloadCommand(
                directory,
                service.getBaseContext(),
                new MediaController(service.connectionManager.getConnectedProduct()), qualifiers, service);
        return service.pictureDownload;
    }

    @Override
    public BaseCommand enableVideo() {
        // Any picture download is aborted before the video use is counted.
        return new SequenceCommand(
                new AbortDownloadCommand(this),
                createIncrementCommand());
    }

    @Override
    public BaseCommand setPreviewSurface(Surface surface) {
        return new SetSurfaceCommand(getVideoController(), surface);
    }
}
