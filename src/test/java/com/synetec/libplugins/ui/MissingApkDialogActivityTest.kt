/*
 * Tests the dialog shown when a needed plugin app is not installed. acceptDialog opens the dialog
 * through the launch helper, builds the started activity and recreates it once to check that only
 * one dialog survives. It then taps the positive button and returns the intent that tap started.
 * The single test runs it twice: first with no app store on the device, then after registering an
 * activity for market links. It checks the link opened each time and the analytics events a
 * PluginClient observes.
 */
package com.synetec.libplugins.ui

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.synetec.coreutils.analytics.events.CapturePluginInstallAcceptedEvent
import com.synetec.coreutils.analytics.events.CapturePluginInstallShownEvent
import com.synetec.coreutils.analytics.events.CapturePluginRedirectedToSupportEvent
import com.synetec.libplugins.client.PluginClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MissingApkDialogActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Opens the dialog as a caller does, taps "yes" and returns what the tap started. */
    private fun acceptDialog(): Intent {
        MissingApkDialogActivity.launchMissingApkDialog(app, "FlightPlanner is missing", "com.synetec.pix4dmapper", "FlightPlanner")
        // The activity is built from the intent that launchMissingApkDialog started, so it gets
        // the same extras a caller sends.
        val screen = Robolectric.buildActivity(MissingApkDialogActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // a rotation recreates the activity: the first dialog goes, one shows
        val first = ShadowDialog.getLatestDialog()
        val activity = screen.recreate().get()
        assertFalse(first.isShowing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs what the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun yesOpensTheSupportSiteWithoutAStoreAndTheStoreWithOne() {
        // A test observer is subscribed before either dialog opens, so it records the events of
        // both runs in order.
        val events = PluginClient(app, Intent(), null).observeEvents().test()

        assertEquals("https", acceptDialog().data!!.scheme)

        val store = ComponentName("com.android.vending", "Store")
        // Registering an activity with a VIEW filter for the market scheme makes a store
        // resolvable, which switches the next tap from the support site to the store link.
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        assertEquals("market://details?id=com.synetec.pix4dmapper", acceptDialog().dataString)

        // Each opening reports that the dialog was shown. The tap then reports a redirect to
        // support when there is no store, and an accepted install when there is one.
        assertEquals(listOf(CapturePluginInstallShownEvent::class.java, CapturePluginRedirectedToSupportEvent::class.java,
            CapturePluginInstallShownEvent::class.java, CapturePluginInstallAcceptedEvent::class.java),
            events.values().map { it.javaClass })
    }
}
