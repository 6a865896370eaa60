// Stand-in for the DJI Mobile SDK (a device SDK): the SDK manager's registration results.
package dji.common.error;

public class DJISDKError extends DJIError {

    public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Register App Successful");

    private DJISDKError(String description) {
        super(description);
    }
}
