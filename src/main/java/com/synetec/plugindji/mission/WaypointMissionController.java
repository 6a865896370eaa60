/*
 * Bridges the SDK's waypoint mission operator events to a set of MissionStateListener objects, one
 * mission at a time. start destroys the previous listeners, resets shared state, installs the new
 * ones and registers this object on MissionControl's operator, removing any earlier registration
 * first. When execution starts, it notifies listeners and watches the event bus for the first
 * flight-mode switch, go-home press or mission-abort event, which ends the mission as stopped by
 * the user. Progress is forwarded only when it differs from the last update, and the stopped flag
 * keeps a late SDK finish from being reported twice. setEventBus must be called before execution
 * starts.
 */
package com.synetec.plugindji.mission;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synetec.plugindji.events.PluginEvent;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.FlightModeSwitchedEvent;
import com.synetec.plugindji.events.objects.GoHomeButtonEvent;
import com.synetec.plugindji.events.objects.MissionAbortedEvent;
import com.synetec.plugindji.mission.listeners.MissionStateListener;
import com.synetec.plugindji.rxcontrol.WaypointMissionRx;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.waypoint.WaypointExecutionProgress;
import dji.common.mission.waypoint.WaypointMissionDownloadEvent;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaypointMissionController implements WaypointMissionOperatorListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(WaypointMissionController.class);

    private static final int RETRY_COUNT = 2;

    private static final int EVENT_DEBOUNCE_MS = 800;

    private PluginEventManager eventBus;

    private final List<MissionStateListener> listeners = new LinkedList<>();

    @Nullable
    private volatile WaypointExecutionProgress lastProgress = null;

    /**
     * Set once addListener completes; tells the next start that this object must first be removed
     * from the operator.
     */
    private volatile boolean registered = false;

    /**
     * Set by onFinish, reset to false by start; it blocks further progress forwarding and the
     * delayed SDK finish.
     */
    private volatile boolean stopped = false;

    /**
     * Holds the event-bus subscription made at execution start, so that finishing or restarting
     * can dispose of it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private void setListeners(MissionStateListener... listeners) {
        this.listeners.clear();
        this.listeners.addAll(Arrays.asList(listeners));
    }

    private void subscribeEvents() {
        Flowable<FlightModeSwitchedEvent> flightModeSwitchFlow = eventBus
                .getEventFlowable(FlightModeSwitchedEvent.class)
                .doOnNext(event -> {
                    LOGGER.debug("Flying mode switch change was detected.");
                });
        // Only events whose getGoHome is true pass, debounced by EVENT_DEBOUNCE_MS, so a burst of
        // presses within 800 ms counts once and a release does not hide the press before it.
        Flowable<GoHomeButtonEvent> goHomeFlow = eventBus
                .getEventFlowable(GoHomeButtonEvent.class)
                .filter(GoHomeButtonEvent::getGoHome)
                .debounce(EVENT_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .doOnNext(event -> {
                    LOGGER.debug("Go home button preset was detected.");
                });
        Flowable<MissionAbortedEvent> abortFlow = eventBus
                .getEventFlowable(MissionAbortedEvent.class)
                .doOnNext(event -> {
                    LOGGER.debug("Abort button action was detected.");
                });

        // firstElement reacts to a single event: whichever of the three streams emits first aborts
        // the mission, and the subscription then ends.
        disposables.add(
                Flowable.<PluginEvent>merge(flightModeSwitchFlow, goHomeFlow, abortFlow)
                        .firstElement()
                        .subscribe(event -> {
                            abortMission();
                        }, error -> {
                            LOGGER.error("Internal event error.", error);
                        }));
    }

    private void destroyListeners() {
        listeners.forEach(MissionStateListener::onDestroy);
    }

    private void resetState() {
        lastProgress = null;
        stopped = false;
        disposables.clear();
    }

    private void abortMission() {
        LOGGER.debug("Mission is abort by user.");
        onFinish(DJIMissionError.STOPPED_BY_USER);
    }

    private void notifyStart() {
        listeners.forEach(MissionStateListener::onStart);
    }

    public void setEventBus(PluginEventManager manager) {
        eventBus = manager;
    }

    @Override
    public void onDownloadUpdate(@NonNull WaypointMissionDownloadEvent event) {
        LOGGER.trace("onDownloadUpdate() {}", event.getProgress());
    }

    @Override
    public void onExecutionFinish(@Nullable DJIError error) {
        // Report the SDK finish only if the mission was not stopped meanwhile.
        Single.just(stopped)
                .doOnSuccess(ignored -> {
                    LOGGER.debug("DJI SDK trigger mission finish (error: {}).", error);
                })
                .delay(2, TimeUnit.SECONDS)
                .map(ignored -> stopped)
                .filter(value -> !value)
                .doOnSuccess(ignored -> {
                    LOGGER.debug("Mission is finish by DJI SDK.");
                })
                .subscribe(ignored -> onFinish(error));
    }

    @Override
    public void onExecutionStart() {
        // The event-bus watch begins only when the SDK reports execution start; with eventBus
        // still null, subscribeEvents throws here.
        subscribeEvents();
        notifyStart();
    }

    @Override
    public void onExecutionUpdate(@NonNull WaypointMissionExecutionEvent executionEvent) {
        final WaypointExecutionProgress progress = executionEvent.getProgress();
        // Dropped in this order: a null progress, an unchanged one (same target index, execute
        // state and reached flag), and any update that arrives after stopping.
        if (progress == null) {
            LOGGER.trace("Null waypoint execution progress.");
        } else if (lastProgress != null && isSameProgress(lastProgress, progress)) {
            LOGGER.trace("Same waypoint execution progress.");
        } else if (stopped) {
            LOGGER.warn("This mission was already stopped.");
        } else {
            notifyProgress(progress);
            // Stored only after forwarding, so the next comparison is against what listeners last
            // saw.
            lastProgress = progress;
        }
    }

    @Override
    public void onUploadUpdate(@NonNull WaypointMissionUploadEvent uploadEvent) {
        LOGGER.trace("onUploadUpdate() {}", uploadEvent.getCurrentState());
    }

    public Completable start(MissionStateListener... listeners) {
        // Old listeners get onDestroy before the list is replaced, and state is reset before the
        // new listeners go in, so no stale progress, stopped flag or bus subscription carries into
        // the new mission.
        destroyListeners();
        resetState();
        setListeners(listeners);
        return registerListener();
    }

    private Completable registerListener() {
        final WaypointMissionRx missionRx = new WaypointMissionRx(MissionControl.getInstance());
        // A failed removal is turned into completion, so re-registration still proceeds.
        return unregisterListener(missionRx)
                .andThen(missionRx.addListener(this))
                .doOnComplete(() -> registered = true);
    }

    private Completable unregisterListener(WaypointMissionRx missionRx) {
        if (registered) {
            LOGGER.debug("Waypoint mission listener was registered; reregister.");
            return missionRx.removeListener(this).onErrorComplete();
        }
        return Completable.complete();
    }

    private void notifyFinish(final DJIError error) {
        listeners.forEach(listener -> listener.onFinish(error));
    }

    private boolean isSameProgress(WaypointExecutionProgress p1, WaypointExecutionProgress p2) {
        return p1.targetWaypointIndex == p2.targetWaypointIndex && p1.executeState == p2.executeState && p1.isWaypointReached == p2.isWaypointReached;
    }

    private void notifyProgress(final WaypointExecutionProgress progress) {
        listeners.forEach(listener -> listener.onProgress(progress));
    }

    private void onFinish(final DJIError error) {
        // stopped is set and the bus subscription disposed before listeners are told, so no abort
        // or progress update reaches them after the finish.
        stopped = true;
        disposables.clear();
        LOGGER.debug("Update mission finish listeners (error: {}).", error);
        notifyFinish(error);
    }
}
