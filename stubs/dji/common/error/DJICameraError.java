// Stand-in for the DJI Mobile SDK (a device SDK): camera errors.
package dji.common.error;

public class DJICameraError extends DJIError {

    public static final DJICameraError NOT_CONNECTED = new DJICameraError("The camera is not connected");

    private DJICameraError(String description) {
        super(description);
    }
}
