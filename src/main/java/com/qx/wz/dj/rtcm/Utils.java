package com.qx.wz.dj.rtcm;

import android.os.Looper;

/**
 * Looper choice for the listener handlers.
 */
final class Utils {

    private Utils() {
    }

    /**
     * The given looper, else the calling thread's, else the main looper.
     */
    static Looper looperOf(Looper looper) {
        if (looper != null) {
            return looper;
        }
        Looper current = Looper.myLooper();
        // A thread with no looper, such as a plain worker thread, falls back to the main looper.
        return current != null ? current : Looper.getMainLooper();
    }
}
