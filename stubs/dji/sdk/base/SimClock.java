// Stand-in for the DJI Mobile SDK (a device SDK): the simulated aircraft's clock. Like the SDK, the stand-in calls
// the app back on its own thread: one daemon thread runs every callback and every timer, in order.
package dji.sdk.base;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SimClock {

    /** The aircraft reports its state every tick. */
    public static final long TICK_MS = 100;
    /** Simulated seconds in one tick: the aircraft's time runs with the wall clock, which the plug-in's timers use. */
    public static final double TICK_SECONDS = TICK_MS / 1000.0;

    private static ScheduledExecutorService executor = newExecutor();
    private static int session;

    private SimClock() {
    }

    public static synchronized void post(Runnable task) {
        executor.execute(guarded(task));
    }

    public static synchronized void later(long delayMs, Runnable task) {
        executor.schedule(guarded(task), delayMs, TimeUnit.MILLISECONDS);
    }

    public static synchronized ScheduledFuture<?> every(long periodMs, Runnable task) {
        return executor.scheduleAtFixedRate(guarded(task), periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /** Wall-clock milliseconds for a span of simulated time. */
    public static long wallMillis(double simulatedSeconds) {
        return Math.round(simulatedSeconds / TICK_SECONDS * TICK_MS);
    }

    /** Another app process starts: the timers of the previous one stop. */
    public static synchronized void newSession() {
        for (Runnable task : executor.shutdownNow()) {
            ((Future<?>) task).cancel(false);
        }
        executor = newExecutor();
        session++;
    }

    public static synchronized int session() {
        return session;
    }

    /** Answers an asynchronous call, if the caller gave a callback. */
    public static void reply(CommonCallbacks.CompletionCallback<?> callback, DJIError error) {
        if (callback != null) {
            post(() -> callback.onResult(error));
        }
    }

    public static <T> void reply(CommonCallbacks.CompletionCallbackWith<T> callback, T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    /** A callback that throws must not stop the timer that called it. */
    private static Runnable guarded(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable e) {
                Log.w("DJISimulator", "callback failed", e);
            }
        };
    }

    private static ScheduledExecutorService newExecutor() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "dji-simulator");
            thread.setDaemon(true);
            return thread;
        });
    }
}
