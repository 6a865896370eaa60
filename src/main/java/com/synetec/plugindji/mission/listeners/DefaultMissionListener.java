/*
 * Turns waypoint progress into mission state for the plugin sink and into events on the event bus.
 * Progress counts only when the target index grows; it then updates the sink's
 * WaypointMissionState and emits ReachedWaypointEvent. Finishing emits MissionFinishedEvent
 * whether or not there was an error.
 */
package com.synetec.plugindji.mission.listeners;

import com.synetec.datastructs.mission.WaypointMissionState;
import com.synetec.plugindji.PluginDji;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.MissionFinishedEvent;
import com.synetec.plugindji.events.objects.ReachedWaypointEvent;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointExecutionProgress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMissionListener implements MissionStateListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultMissionListener.class);

    private final PluginDji missionSink;
    private final PluginEventManager eventBus;

    /**
     * Starts at -1 so that the first progress, with target index 0, already counts as a new
     * waypoint.
     */
    private int currentWaypoint = -1;
    private int totalWaypoints = -1;

    public DefaultMissionListener(PluginDji missionSink, PluginEventManager eventBus) {
        this.missionSink = missionSink;
        this.eventBus = eventBus;
    }

    @Override
    public void onStart() {
        LOGGER.debug("Mission started.");
    }

    @Override
    public void onProgress(final WaypointExecutionProgress progress) {
        // For example, targets 0, 0, 1 update the state to 0 and then to 1 and emit two events; a
        // target lower than the current one never updates it.
        if (isNewWaypoint(progress.targetWaypointIndex)) {
            currentWaypoint = progress.targetWaypointIndex;
            totalWaypoints = progress.totalWaypointCount;
            LOGGER.debug("Update mission parameters. (wp: {})", currentWaypoint);
            missionSink.setWaypointMissionState(new WaypointMissionState(currentWaypoint, totalWaypoints));
            eventBus.emit(new ReachedWaypointEvent(progress.targetWaypointIndex));
        }
    }

    private boolean isNewWaypoint(final int target) {
        return currentWaypoint < target;
    }

    @Override
    public void onFinish(final DJIError error) {
        if (error == null) {
            LOGGER.info("Mission finished. (wp: {} / {})", currentWaypoint, totalWaypoints);
            // On success the state is set to total of total, for example 5 / 5, even if the last
            // progress showed a lower index; with no progress yet, both values are -1.
            missionSink.setWaypointMissionState(new WaypointMissionState(totalWaypoints, totalWaypoints));
            eventBus.emit(new MissionFinishedEvent());
        } else {
            LOGGER.error("Mission finish with error: {}", error.getDescription());
            eventBus.emit(new MissionFinishedEvent());
        }
    }

    @Override
    public void onDestroy() {
    }
}
