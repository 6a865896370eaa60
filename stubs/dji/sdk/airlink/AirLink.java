// Stand-in for the DJI Mobile SDK (a device SDK): the simulated aircraft's radio link.
package dji.sdk.airlink;

import dji.sdk.base.BaseComponent;

public class AirLink extends BaseComponent {

    public AirLink() {
        super("01.00.00.19");
    }
}
