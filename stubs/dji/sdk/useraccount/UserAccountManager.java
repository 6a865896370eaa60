// Stand-in for the DJI Mobile SDK (a device SDK): the DJI user account. A login (on a device, DJI's login screen)
// is accepted and lasts as long as the app process.
package dji.sdk.useraccount;

import android.content.Context;

import dji.common.useraccount.UserAccountState;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.SimClock;

public class UserAccountManager {

    private static final UserAccountManager INSTANCE = new UserAccountManager();

    private volatile int loginSession = -1;

    private UserAccountManager() {
    }

    public static UserAccountManager getInstance() {
        return INSTANCE;
    }

    public void logIntoDJIUserAccount(Context context, CommonCallbacks.CompletionCallbackWith<UserAccountState> callback) {
        SimClock.post(() -> {
            loginSession = SimClock.session();
            SimClock.reply(callback, getUserAccountState());
        });
    }

    public UserAccountState getUserAccountState() {
        return loginSession == SimClock.session() ? UserAccountState.AUTHORIZED : UserAccountState.NOT_LOGGED_IN;
    }
}
