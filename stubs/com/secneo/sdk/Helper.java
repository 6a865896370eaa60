// Stand-in for the DJI SDK's packed-code helper (part of the DJI Mobile SDK, which cannot run on a JVM).
// On a device it loads the SDK's packed classes; here there is nothing to load.
package com.secneo.sdk;

import android.app.Application;

public final class Helper {

    private Helper() {
    }

    public static void install(Application application) {
    }
}
