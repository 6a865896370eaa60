// Stand-in for the DJI Mobile SDK (a device SDK): a component of the simulated aircraft.
package dji.sdk.base;

import dji.common.util.CommonCallbacks;

public abstract class BaseComponent {

    private final String firmwareVersion;

    protected BaseComponent(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Always answers with the fixed version and never fails, unlike the SDK, which asks the
     * connected component.
     */
    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {
        SimClock.reply(callback, firmwareVersion);
    }
}
