/*
 * Callbacks a waypoint mission controller invokes for start, progress, teardown, and finish with
 * an error or null.
 */
package com.synetec.plugindji.mission.listeners;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointExecutionProgress;

public interface MissionStateListener {

    void onStart();

    void onFinish(DJIError error);

    void onProgress(WaypointExecutionProgress progress);

    void onDestroy();
}
