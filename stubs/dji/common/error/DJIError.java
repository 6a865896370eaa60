// Stand-in for the DJI Mobile SDK (a device SDK): an SDK error. Each error is one object, so errors compare with ==.
package dji.common.error;

public class DJIError {

    public static final DJIError COMMON_PARAM_INVALID = new DJIError("Param Invalid");
    public static final DJIError COMMON_EXECUTION_FAILED = new DJIError("Execution failed. Please try again");
    public static final DJIError COMMON_DISCONNECTED = new DJIError("Disconnected");
    public static final DJIError COMMON_UNSUPPORTED = new DJIError("Not supported");
    public static final DJIError MEDIA_REQUEST_CLIENT_ABORT = new DJIError("The request was aborted by the client");

    private final String description;

    protected DJIError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
