// Stand-in for the DJI Mobile SDK (a device SDK): one reading of the gimbal's state.
package dji.common.gimbal;

public class GimbalState {

    private final Attitude attitudeInDegrees;

    public GimbalState(Attitude attitudeInDegrees) {
        this.attitudeInDegrees = attitudeInDegrees;
    }

    public Attitude getAttitudeInDegrees() {
        return attitudeInDegrees;
    }

    public interface Callback {
        void onUpdate(GimbalState state);
    }
}
