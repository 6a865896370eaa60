// Stand-in for the DJI Mobile SDK (a device SDK): whether the SDK may send the aircraft's hardware details to DJI.
// The simulated aircraft sends nothing anywhere.
package dji.sdk.dataprotection;

import dji.common.error.DJIError;

public class DataProtectionManager {

    private static final DataProtectionManager INSTANCE = new DataProtectionManager();

    private DataProtectionManager() {
    }

    public static DataProtectionManager getInstance() {
        return INSTANCE;
    }

    /** Null: the choice is taken. */
    public DJIError authorizeAccessToDJIDeviceHardwareInfo(boolean authorized) {
        return null;
    }
}
