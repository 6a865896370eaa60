/*
 * Starts an uploaded waypoint mission. execute reads the aircraft's firmware version, falling back
 * to FIRMWARE_VERSION when that read fails. It uses the version to register a fresh
 * DefaultMissionListener plus either a TimeLapseListener or a DistanceListener with the
 * WaypointMissionController. Only after that registration completes does it ask the SDK to start
 * the mission, with retries. Success emits MissionStartedEvent; failure emits MissionErrorEvent
 * and gives the sink a MISSION_START ErrorDescriptor with a localized text.
 */
package com.synetec.plugindji.commands;

import android.content.Context;

import com.synetec.coreutils.VersionUtils;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.PluginDji;
import com.synetec.plugindji.R;
import com.synetec.plugindji.connection.ConnectionManager;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.MissionErrorEvent;
import com.synetec.plugindji.events.objects.MissionStartedEvent;
import com.synetec.plugindji.helpers.DroneModels;
import com.synetec.plugindji.mission.WaypointMissionController;
import com.synetec.plugindji.mission.listeners.DefaultMissionListener;
import com.synetec.plugindji.mission.listeners.DistanceListener;
import com.synetec.plugindji.mission.listeners.MissionStateListener;
import com.synetec.plugindji.mission.listeners.TimeLapseListener;
import com.synetec.plugindji.rxcontrol.FlightControllerRx;
import com.synetec.plugindji.rxcontrol.WaypointMissionRx;
import com.synetec.plugindji.rxdji.common.RetryWithDelay;

import dji.sdk.mission.MissionControl;
import dji.sdk.products.Aircraft;

import io.reactivex.Completable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartMissionCommand extends BaseCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(StartMissionCommand.class);

    /**
     * Used as the firmware version when the real one cannot be read; chooseListener then picks a
     * listener from it just as it would from a real version.
     */
    private static final String FIRMWARE_VERSION = "03.02.50.00";

    /**
     * Each start attempt may run up to 60 s before it times out.
     */
    private static final int START_TIMEOUT_MS = 60000;
    /**
     * Passed to RetryWithDelay as the delay between start attempts.
     */
    private static final int RETRY_TIMEOUT_MS = 10000;
    private static final int RETRY_COUNT = 2;

    private final Mission mission;
    private final ConnectionManager aircraftHolder;
    private final PluginDji missionSink;
    private final PluginEventManager eventBus;
    private final WaypointMissionController waypointManager;
    private final String errorMessage;

    /**
     * Create command to start a mission.
     *
     * @param mission         a mission which should be executed
     * @param aircraftHolder  an abstract layer to communicate with DJI system
     * @param missionSink     an event sink for mission dependant events and state
     * @param eventBus        an event bus to send internal events
     * @param waypointManager a waypoint mission controller
     * @param context         a context to load localized strings
     */
    public StartMissionCommand(Mission mission,
                                ConnectionManager aircraftHolder,
                                PluginDji missionSink,
                                PluginEventManager eventBus,
                                WaypointMissionController waypointManager,
                                Context context) {
        this.mission = mission;
        this.aircraftHolder = aircraftHolder;
        this.missionSink = missionSink;
        this.eventBus = eventBus;
        this.waypointManager = waypointManager;
        // The string is read once here, so the command does not keep the Context.
        this.errorMessage = context.getString(R.string.start_mission_dji_error);
    }

    private Completable waitForConnection() {
        // Sends the start-mission request; because timeout comes before retryWhen, every retried
        // attempt gets a fresh 60 s limit.
        return new WaypointMissionRx(MissionControl.getInstance())
                .startMission()
                .doOnError(error -> LOGGER.warn("start mission error: {}", error.getMessage()))
                .timeout(START_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryWhen(RetryWithDelay.retryWithDelay(RETRY_COUNT, RETRY_TIMEOUT_MS));
    }

    @Override
    public void execute() {
        // The connected product is cast to Aircraft here, so a non-aircraft product throws
        // synchronously in execute, outside the Rx chain and onStartError.
        new FlightControllerRx((Aircraft) aircraftHolder.getConnectedProduct())
                .fetchFirmwareVersion()
                .doOnSuccess(version -> LOGGER.debug("Detected firmware version: {}", version))
                .doOnError(error -> LOGGER.error("Cannot get firmware version.", error))
                // Fall back to a default version when it cannot be read.
                .onErrorReturn(error -> FIRMWARE_VERSION)
                .flatMapCompletable(version -> startWithVersion(version))
                .andThen(waitForConnection())
                .subscribe(() -> { onMissionStarted(); }, (Throwable error) -> onStartError(error));
    }

    private void onMissionStarted() {
        LOGGER.info("Mission started success.");
        eventBus.emit(new MissionStartedEvent());
    }

    private void onStartError(final Throwable error) {
        LOGGER.error("Mission started error.", error);
        // Both the internal bus and the plugin sink learn of the failure; the sink gets the
        // localized text, not the underlying error.
        eventBus.emit(new MissionErrorEvent(error));
        missionSink.onErrorDescriptor(
                new ErrorDescriptor(ErrorDescriptor.ErrorCode.MISSION_START, errorMessage)
        );
    }

    private Completable startWithVersion(final String actual) {
        // A new DefaultMissionListener is made for each start, so its waypoint counters begin at
        // -1 for every mission.
        DefaultMissionListener defaultListener = new DefaultMissionListener(missionSink, eventBus);
        final VersionUtils.Version version = VersionUtils.of(actual);
        return waypointManager.start(defaultListener, chooseListener(version));
    }

    private MissionStateListener chooseListener(final VersionUtils.Version version) {
        LOGGER.debug(
                "Minimum version for distance triggering: {} actual version: {}.",
                DroneModels.firmwareVersion,
                version
        );
        // A version older than DroneModels.firmwareVersion gets TimeLapseListener, which also
        // receives the ConnectionManager; any version not older gets DistanceListener.
        return version.isOlderThan(DroneModels.firmwareVersion)
                ? new TimeLapseListener(mission, missionSink, eventBus, aircraftHolder)
                : new DistanceListener(mission, missionSink, eventBus);
    }
}
