/*
 * Uploads a mission to the aircraft's waypoint operator and answers over the reliable channel with
 * a MissionUploadedMessage. execute first reads the flight mode and refuses while the aircraft is
 * taking off, landing or going home. It then fetches the firmware version, builds the SDK waypoint
 * mission for that version, loads it, waits half a second and uploads it. Success and every
 * failure both end in sendUploadResult, with null or with the error, and ErrorDescriptorMapper
 * turns that into the descriptor the response carries.
 */
package com.synetec.plugindji.commands;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.libplugins.protocol.message.response.MissionUploadedMessage;
import com.synetec.plugindji.dji.wrapper.ErrorDescriptorMapper;
import com.synetec.plugindji.mission.WaypointMissionBuilder;
import com.synetec.plugindji.rxcontrol.FlightControllerRx;
import com.synetec.plugindji.rxcontrol.WaypointMissionRx;
import com.synetec.plugindji.rxdji.common.RxException;

import dji.common.error.DJIMissionError;
import dji.common.flightcontroller.FlightMode;
import dji.sdk.base.BaseProduct;
import dji.sdk.mission.MissionControl;
import dji.sdk.products.Aircraft;

import io.reactivex.Completable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MissionUploadCommand extends BaseCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(MissionUploadCommand.class);

    private static final int UPLOAD_TIMEOUT_SEC = 60;

    private final Mission mission;
    private final FlightControllerRx aircraft;
    private final WaypointMissionRx missionControl;

    public MissionUploadCommand(Mission mission, BaseProduct aircraft) {
        this.mission = mission;
        // The product must be an Aircraft; any other product makes this cast throw
        // ClassCastException at construction.
        this.aircraft = new FlightControllerRx((Aircraft) aircraft);
        final MissionControl control = MissionControl.getInstance();
        // This runs in the constructor, before the wrapper is made, so creating the command
        // already acts on the shared MissionControl singleton, even if execute never runs.
        control.destroyWaypointMissionOperator();
        this.missionControl = new WaypointMissionRx(control);
    }

    private Completable abortForFlightMode(final FlightMode flightMode) {
        // Maps busy flight modes to mission errors. For example, GO_HOME yields an RxException
        // with AIRCRAFT_GOING_HOME, which skips the upload and reaches onUploadError. Every other
        // mode completes and lets the chain continue.
        switch (flightMode) {
            case AUTO_TAKEOFF:
                return Completable.error(new RxException(DJIMissionError.AIRCRAFT_TAKING_OFF));
            case AUTO_LANDING:
                return Completable.error(new RxException(DJIMissionError.AIRCRAFT_LANDING));
            case GO_HOME:
                return Completable.error(new RxException(DJIMissionError.AIRCRAFT_GOING_HOME));
            default:
                break;
        }
        return Completable.complete();
    }

    private Completable uploadMission() {
        final WaypointMissionBuilder builder = new WaypointMissionBuilder();
        return aircraft
                .fetchFirmwareVersion()
                .map(version -> builder.buildWaypointMission(mission, version))
                .flatMapCompletable(mission -> missionControl.loadMission(mission)
                        .doOnComplete(() -> LOGGER.debug("Mission loaded correctly."))
                        .doOnError(error -> {
                            LOGGER.warn("Mission loaded error: {}", error.getMessage());
                        })
                        .andThen(Completable.timer(500, TimeUnit.MILLISECONDS))
                        .andThen(missionControl.uploadMission())
                        .doOnComplete(() -> LOGGER.debug("Mission uploaded correctly."))
                        .doOnError(error -> {
                            LOGGER.warn("Mission upload error: {}", error.getMessage());
                        })
                        .timeout(UPLOAD_TIMEOUT_SEC, TimeUnit.SECONDS));
    }

    private void onUploadSuccess() {
        LOGGER.info("Upload mission success.");
        sendUploadResult(null);
    }

    @Override
    public void execute() {
        LOGGER.debug(
                "Loading mission. ( triggerMode: {}, items: {}, triggerInterval: {} )",
                mission.getTriggerMode(),
                mission.getMissionItems().size(),
                mission.getTriggerInterval()
        );
        aircraft
                .getFlightMode()
                .doOnSuccess(mode -> LOGGER.debug("Got flightMode: {}", mode))
                .doOnError(error -> LOGGER.warn("Get flight mode error: {}", error.getMessage()))
                .flatMapCompletable(mode -> abortForFlightMode(mode))
                .andThen(uploadMission())
                .subscribe(() -> {
                    onUploadSuccess();
                }, (Throwable error) -> {
                    onUploadError(error);
                });
    }

    private void onUploadError(final Throwable error) {
        LOGGER.error("Upload mission error.", error);
        sendUploadResult(error);
    }

    /**
     * error is null on success; both outcomes use the same mapper and the same message type.
     */
    private void sendUploadResult(final Throwable error) {
        final ErrorDescriptor descriptor = ErrorDescriptorMapper.fromThrowable(error);
        getReliableChannel().publishResponse(new MissionUploadedMessage(descriptor));
    }
}
