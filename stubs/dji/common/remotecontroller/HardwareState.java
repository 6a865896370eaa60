// Stand-in for the DJI Mobile SDK (a device SDK): the remote controller's buttons and switches.
package dji.common.remotecontroller;

/**
 * Carries just the go-home button and flight mode switch; the SDK's state also reports other
 * buttons, sticks and dials.
 */
public class HardwareState {

    private final Button goHomeButton;
    private final FlightModeSwitch flightModeSwitch;

    public HardwareState(Button goHomeButton, FlightModeSwitch flightModeSwitch) {
        this.goHomeButton = goHomeButton;
        this.flightModeSwitch = flightModeSwitch;
    }

    public Button getGoHomeButton() {
        return goHomeButton;
    }

    public FlightModeSwitch getFlightModeSwitch() {
        return flightModeSwitch;
    }

    public static class Button {

        private final boolean clicked;

        public Button(boolean clicked) {
            this.clicked = clicked;
        }

        public boolean isClicked() {
            return clicked;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Button && ((Button) other).clicked == clicked;
        }

        @Override
        public int hashCode() {
            return Boolean.hashCode(clicked);
        }
    }

    public enum FlightModeSwitch {
        POSITION_ONE, POSITION_TWO, POSITION_THREE
    }

    public interface HardwareStateCallback {
        void onUpdate(HardwareState state);
    }
}
