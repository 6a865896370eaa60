package com.synetec.plugindji.view

import android.content.Intent
import com.synetec.plugindji.R
import dji.common.useraccount.UserAccountState
import dji.sdk.base.SimClock
import dji.sdk.useraccount.UserAccountManager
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

    private fun open(key: String) = Robolectric.buildActivity(RegisterUserActivity::class.java,
        Intent(app, RegisterUserActivity::class.java).putExtra(RegisterUserActivity.EXTRA_KEY, key)).setup().get()

    @Test
    fun logsIntoTheDjiAccountThenFinishes() {
        SimClock.newSession()
        val activity = open(RegisterUserActivity.EXTRA_LOGIN)
        for (i in 0 until 100) {
            if (activity.isFinishing) break
            Thread.sleep(20)
        }
        assertTrue(activity.isFinishing)
        assertEquals(UserAccountState.AUTHORIZED, UserAccountManager.getInstance().userAccountState)
    }

    @Test
    fun showsTheBoundAircraftDialog() {
        open(RegisterUserActivity.EXTRA_BINDING)
        assertEquals(app.getString(R.string.register_user_bound_topic), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
