package com.synetec.plugindji.rxcontrol;

import android.content.Context;

import com.synetec.plugindji.rxdji.callbacks.SingleResultCallback;

import dji.common.useraccount.UserAccountState;
import dji.sdk.useraccount.UserAccountManager;

import io.reactivex.Single;

/**
 * Wraps DJI SDK UserAccount class with RX API.
 *
 * @see UserAccountManager
 */
public class UserAccountRx {
    private final UserAccountManager userAccountManager;

    public UserAccountRx(UserAccountManager userAccountManager) {
        this.userAccountManager = userAccountManager;
    }

    /**
     * Login into the user's DJI account.
     *
     */
    public Single<UserAccountState> logIntoAccount(Context context) {
        // The context is held until subscription; login may show SDK UI and resolves with the
        // resulting account state.
        return Single.create(emitter -> {
            userAccountManager.logIntoDJIUserAccount(context, new SingleResultCallback<>(emitter));
        });
    }
}
