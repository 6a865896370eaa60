/*
 * Tests RegisterUserActivity with Robolectric in its two launch modes. Opened by the activation
 * handler in login mode, it must finish itself and leave the SDK activated. Opened in binding
 * mode, it must show the bound-aircraft dialog.
 */
package com.synetec.plugindji.view

import android.content.Intent
import com.synetec.plugindji.R
import com.synetec.plugindji.events.PluginEventManager
import com.synetec.plugindji.monitor.impl.AppActivationHandler
import dji.common.realname.AppActivationState
import dji.sdk.base.SimClock
import dji.sdk.realname.AppActivationManager
import host.HostLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RegisterUserActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theActivationMonitorOpensTheDjiLoginWhichFinishesOnceLoggedIn() {
        SimClock.newSession()
        AppActivationHandler(PluginEventManager(), app).onProductConnected(null)
        // The launch is polled for with a limit of 5000 rather than peeked at once, and failing
        // here keeps a null intent from reaching the lines below.
        assertTrue(HostLauncher.await({ shadowOf(app).peekNextStartedActivity() != null }, 5000))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(RegisterUserActivity.EXTRA_LOGIN, intent.getStringExtra(RegisterUserActivity.EXTRA_KEY))

        val activity = Robolectric.buildActivity(RegisterUserActivity::class.java, intent).setup().get()
        assertTrue(HostLauncher.await({ activity.isFinishing }, 5000))
        assertEquals(AppActivationState.ACTIVATED, AppActivationManager.getInstance().appActivationState)
    }

    @Test
    fun showsTheBoundAircraftDialog() {
        // Built from a hand-made intent without the activation handler, and checked right after
        // setup() with no wait, so the dialog must already be showing.
        Robolectric.buildActivity(RegisterUserActivity::class.java, Intent(app, RegisterUserActivity::class.java)
            .putExtra(RegisterUserActivity.EXTRA_KEY, RegisterUserActivity.EXTRA_BINDING)).setup()
        assertEquals(app.getString(R.string.register_user_bound_topic), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
