// Stand-in for the DJI Mobile SDK (a device SDK): a step of the SDK's start. The stand-in has no start steps to
// report, so it makes none.
package dji.sdk.sdkmanager;

public class DJISDKInitEvent {

    private DJISDKInitEvent() {
    }
}
