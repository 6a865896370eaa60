// Stand-in for the DJI Mobile SDK (a device SDK): the app's activation, which needs a login to the DJI user account;
// the simulated aircraft is bound to that account.
package dji.sdk.realname;

import dji.common.realname.AircraftBindingState;
import dji.common.realname.AppActivationState;
import dji.common.useraccount.UserAccountState;
import dji.sdk.useraccount.UserAccountManager;

public class AppActivationManager {

    private static final AppActivationManager INSTANCE = new AppActivationManager();

    private AppActivationManager() {
    }

    public static AppActivationManager getInstance() {
        return INSTANCE;
    }

    public AircraftBindingState getAircraftBindingState() {
        // Always BOUND in this stub, unlike the real SDK, where an aircraft can report itself
        // unbound.
        return AircraftBindingState.BOUND;
    }

    public AppActivationState getAppActivationState() {
        return UserAccountManager.getInstance().getUserAccountState() == UserAccountState.AUTHORIZED
                ? AppActivationState.ACTIVATED : AppActivationState.LOGIN_REQUIRED;
    }
}
