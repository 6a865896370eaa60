// Stand-in for the DJI Mobile SDK (a device SDK): the local data mode (no network use by the SDK), which the
// simulated aircraft does not support.
package dji.sdk.sdkmanager;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.SimClock;

public class LDMManager {

    LDMManager() {
    }

    public boolean isLDMSupported() {
        return false;
    }

    public void enableLDM(CommonCallbacks.CompletionCallback callback) {
        SimClock.reply(callback, DJIError.COMMON_UNSUPPORTED);
    }
}
