/*
 * Ends the current flight according to the mission mode given at construction. In waypoint mode it
 * asks the SDK's mission control to stop the waypoint mission and, once that completes, emits
 * MissionAbortedEvent on the plugin event bus. Any other mode just emits FreeFlightFinishedEvent.
 */
package com.synetec.plugindji.commands;

import com.synetec.datastructs.MissionMode;
import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.FreeFlightFinishedEvent;
import com.synetec.plugindji.events.objects.MissionAbortedEvent;
import com.synetec.plugindji.rxcontrol.WaypointMissionRx;
import com.synetec.plugindji.rxdji.common.RetryWithDelay;

import dji.sdk.mission.MissionControl;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbortMissionCommand extends BaseCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbortMissionCommand.class);

    private static final int TIMEOUT_MS = 200;
    private static final int RETRY_DELAY_MS = 50;
    private static final int RETRY_COUNT = 3;

    private final PluginEventManager eventBus;
    private final MissionMode mode;

    public AbortMissionCommand(PluginEventManager eventBus, MissionMode mode) {
        this.eventBus = eventBus;
        this.mode = mode;
    }

    private void onAbortCompleted() {
        LOGGER.info("Abort mission completed.");
        // WaypointMissionController listens for this event and then reports its listeners as
        // finished with STOPPED_BY_USER.
        eventBus.emit(new MissionAbortedEvent());
    }

    @Override
    public void execute() {
        if (MissionMode.WAYPOINT == mode) {
            // Because timeout comes before retryWhen, each resubscribed stop attempt gets its own
            // 200 ms limit, and a timed-out attempt is retried through RetryWithDelay with count 3
            // and a 50 ms delay.
            new WaypointMissionRx(MissionControl.getInstance())
                    .stopMission()
                    .timeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .retryWhen(RetryWithDelay.retryWithDelay(RETRY_COUNT, RETRY_DELAY_MS))
                    .subscribe(() -> {
                        onAbortCompleted();
                    }, (Throwable error) -> onAbortError(error));
        } else {
            eventBus.emit(new FreeFlightFinishedEvent());
        }
    }

    private void onAbortError(final Throwable error) {
        // A failed stop is only logged; no event is emitted and nothing is sent back.
        LOGGER.error("Abort mission error.", error);
    }
}
