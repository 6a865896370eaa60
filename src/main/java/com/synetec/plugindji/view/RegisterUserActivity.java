/*
 * Reads the launch extras in onCreate and acts on the string stored under EXTRA_KEY, whose value
 * is expected to be EXTRA_LOGIN or EXTRA_BINDING; those two constants are values, not keys. Login
 * goes through UserAccountRx and reports a failure in a long Toast, while the binding case only
 * shows a dialog built from two string resources.
 */
package com.synetec.plugindji.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.synetec.plugindji.R;
import com.synetec.plugindji.rxcontrol.UserAccountRx;

import dji.sdk.useraccount.UserAccountManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trivial activity without its own layout, started to show the DJI user login or the
 * binding dialog. It finishes itself once the login completes or it gets the focus back.
 */
public class RegisterUserActivity extends Activity {
    public static final String EXTRA_LOGIN = "RegisterUserActivity.login";
    public static final String EXTRA_BINDING = "RegisterUserActivity.binding";
    public static final String EXTRA_KEY = "RegisterUserActivity.key";
    private static final Logger LOG =LoggerFactory.getLogger(RegisterUserActivity.class);
    private void handleLaunchAction(final Bundle launchBundle) {
        // A missing bundle or key takes no action and leaves the activity open until its window
        // gains focus; an unrecognised value finishes the activity at once.
        if (launchBundle != null && launchBundle.getString(EXTRA_KEY) != null) {
            // The null check above guarantees this switch never gets null, which would throw a
            // NullPointerException.
            switch (launchBundle.getString(EXTRA_KEY)) {
                case EXTRA_LOGIN:
                    loginUser();
                    break;
                case EXTRA_BINDING:
                    showBindingDialog();
                    break;
                default:
                    super.finish();
            }
        }
    }

    private void loginUser() {
        UserAccountRx userAccountRx = new UserAccountRx(UserAccountManager.getInstance());
        // On success the emitted state is ignored and the activity finishes; on error the Toast is
        // shown and the activity stays open.
        userAccountRx.logIntoAccount(this)
                .subscribe(
                        state -> super.finish(),
                        error -> {
                            Toast.makeText(this,
                                    error.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                );
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleLaunchAction(getIntent().getExtras());
        // No custom UI is used, so no setContentView(...) is done in this activity.
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a gain of focus finishes the activity; the focus loss when the dialog or login
        // window opens over it is ignored.
        if (hasFocus) {
            LOG.debug("Close register user activity.");
            super.finish();
        }
    }

    private void showBindingDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(RegisterUserActivity.this)
                        .setTitle(getString(R.string.register_user_bound_topic))
                        .setMessage(getString(R.string.register_user_bound_message));
        // The dialog has no buttons or listeners; dismissing it gives focus back to the activity,
        // which then finishes in onWindowFocusChanged.
        builder.create().show();
    }

}
