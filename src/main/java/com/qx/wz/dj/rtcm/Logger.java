/*
 * Static logging entry points called across the package; the private constructor throws, so even
 * reflection cannot create an instance.
 */
package com.qx.wz.dj.rtcm;

public final class Logger {

    private static final String TAG = "BLog";

    private Logger() {
        throw new IllegalStateException("No instance!");
    }

    public static void log(String tag, String msg) {
    }

    public static void log(Throwable throwable, String msg, Object... args) {
    }
}
