// Stand-in for the DJI Mobile SDK (a device SDK): mission errors.
package dji.common.error;

/**
 * Holds only four of the DJI SDK's many mission errors.
 */
public class DJIMissionError extends DJIError {

    public static final DJIMissionError AIRCRAFT_TAKING_OFF = new DJIMissionError("The aircraft is taking off");
    public static final DJIMissionError AIRCRAFT_LANDING = new DJIMissionError("The aircraft is landing");
    public static final DJIMissionError AIRCRAFT_GOING_HOME = new DJIMissionError("The aircraft is going home");
    public static final DJIMissionError STOPPED_BY_USER = new DJIMissionError("The mission was stopped by the user");

    private DJIMissionError(String description) {
        super(description);
    }
}
