// Stand-in for the DJI Mobile SDK (a device SDK): a gimbal rotation. The project only passes it through, so it
// carries nothing here.
package dji.common.gimbal;

public final class Rotation {

    private Rotation() {
    }
}
