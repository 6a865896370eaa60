/*
 * Runs the plug-in's main screen against the real service under Robolectric through its whole
 * startup in the @Before method: permission request, binding, notification, SDK start and drone
 * connection. Each test then reads the state cards, the single ones by value and the multi ones by
 * their list of values, or drives the check box, the version tap, the toolbar menu and the capture
 * button and checks the activity each one starts. The @After method destroys both controllers and
 * resets the permission prompt's once-only flag, so the next test starts from a fresh prompt.
 */
package com.synetec.plugindji.view

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.mikepenz.aboutlibraries.ui.LibsActivity
import com.synetec.libplugins.protocol.IntentProtocol
import com.synetec.libplugins.protocol.message.MessageSerializer
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage
import com.synetec.libplugins.ui.MissingApkDialogActivity
import com.synetec.libplugins.ui.MultiStateCardView
import com.synetec.libplugins.ui.SingleStateCardView
import com.synetec.libplugins.ui.WebViewActivity
import com.synetec.libplugins.ui.permissions.PermissionPrompt
import com.synetec.libplugins.ui.permissions.PermissionsRequestActivity
import com.synetec.plugindji.PluginDJIService
import com.synetec.plugindji.R
import host.HostLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PluginDJIActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<out Service>
    private lateinit var screen: ActivityController<PluginDJIActivity>
    /**
     * A getter, so each use reads the controller's current activity.
     */
    private val activity get() = screen.get()

    @Before
    fun openThenConnect() {
        // a super user sees the simulator check box
        File(Environment.getExternalStorageDirectory(), "ExampleCorp/.exampleapp_superuser").apply { parentFile!!.mkdirs() }.createNewFile()
        // the screen first asks for the app's permissions
        screen = Robolectric.buildActivity(PluginDJIActivity::class.java).setup()
        // a click on the simulator box before the screen is connected is lost: the box goes back
        activity.findViewById<CheckBox>(R.id.use_simulator_check_box).apply { performClick(); assertFalse(isChecked) }
        // meanwhile the service is up (a host bound it); lacking the permissions too, it posts its notification and waits
        val bind = Intent(app, PluginDJIService::class.java)
        // Only created, not started; the bind intent is kept so the screen's later bindService
        // gets this instance's binder.
        service = Robolectric.buildService(PluginDJIService::class.java, bind).create()
        // Robolectric hands this binder to any bindService for the service's component.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.component, service.get().onBind(bind))
        // the user grants the screen's request: the screen binds its service and shows its state
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // The reply mimics the system's grant result: the same names, each with
        // PERMISSION_GRANTED.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { PackageManager.PERMISSION_GRANTED }))
        // Up to 30 s for the status card to show anything, which shows the screen has bound the
        // service.
        assertTrue(HostLauncher.await({ single(R.id.drone_status_single_state_view).isNotEmpty() }, 30000))
        // then opens the service's notification: the DJI SDK starts and the drone connects
        shadowOf(app).grantPermissions(*asked)
        // single() fails unless exactly one notification is posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Opening the notification means launching the activity its pending intent carries.
        Robolectric.buildActivity(PermissionsRequestActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup()
        assertTrue(HostLauncher.await({ single(R.id.drone_status_single_state_view) == "Connected" }, 30000))
    }

    @After
    fun close() {
        screen.destroy()
        service.destroy()
        // ranOnce is reset by reflection on the PermissionPrompt object, so the next test's screen
        // asks for permissions again as this one did.
        PermissionPrompt::class.java.getDeclaredField("ranOnce").apply { isAccessible = true }.setBoolean(PermissionPrompt, false)
    }

    private fun single(id: Int) = activity.findViewById<SingleStateCardView>(id).value
    private fun multi(id: Int) = activity.findViewById<MultiStateCardView>(id).values

    @Test
    fun cardsShowTheDroneStateAsTelemetryArrives() {
        // All cards are checked in one condition, so the assertions below run only once telemetry
        // has filled each of them.
        assertTrue(HostLauncher.await({
            listOf(R.id.position_multi_state_view, R.id.attitude_multi_state_view, R.id.velocity_multi_state_view)
                .all { multi(it).size == 3 } && single(R.id.battery_single_state_view).endsWith("%")
                && single(R.id.in_mission_single_state_view) == "No"
        }, 10000))
        // The drone rests at the coordinates the mission tests build on, with altitude 0.
        assertEquals(listOf("46.5197", "6.6323", "0"), multi(R.id.position_multi_state_view))
        assertEquals("Phantom 4 Pro", activity.findViewById<TextView>(R.id.drone_type_text_view).text.toString())
    }

    @Test
    fun simulatorVersionMenuAndCapture() {
        // The box is visible because the super user marker file was created in setup.
        val checkBox = activity.findViewById<View>(R.id.use_simulator_check_box)
        assertEquals(View.VISIBLE, checkBox.visibility)
        // The simulator places the drone at 46.5169422, 6.5612872, the same point as the service
        // test's simulator command; the card shows six decimals, 46.516942 and 6.561287.
        checkBox.performClick()
        // the simulator puts the drone where the command asks
        assertTrue(HostLauncher.await({ multi(R.id.position_multi_state_view).take(2) == listOf("46.516942", "6.561287") }, 10000))

        val now = SystemClock.uptimeMillis()
        // A bare ACTION_DOWN on the app name is enough to show the version snackbar.
        activity.findViewById<View>(R.id.plugin_app_name_text_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertTrue(HostLauncher.await({
            activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text == "DJI Plugin ver. 1.9.9 (build: 3053, sdk: 4.13.1)"
        }, 5000))

        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Each of the three pages is opened from the menu and its started intent collected, in the
        // same order as the expected URIs.
        val pages = listOf(R.id.menu_disclaimer, R.id.menu_eula, R.id.menu_privacy_policy).map {
            assertTrue(menu.performIdentifierAction(it, 0))
            shadowOf(app).nextStartedActivity
        }
        assertEquals(listOf(R.string.uri_disclaimer, R.string.uri_eula, R.string.uri_privacy_policy).map { app.getString(it) },
            pages.map { it.getStringExtra("web_view_url") })
        // Building WebViewActivity from the first intent shows the page really loads that URL.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, pages[0]).setup().get()
        assertEquals(app.getString(R.string.uri_disclaimer),
            shadowOf(page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)
        assertTrue(menu.performIdentifierAction(R.id.menu_show_licenses, 0))
        assertEquals(LibsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val openCapture = activity.findViewById<View>(R.id.open_capture_button)
        // With no capture app installed, the screen starts the missing-app dialog instead.
        openCapture.performClick()
        assertEquals(MissingApkDialogActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A launcher activity is registered under the capture app's component so the package
        // manager can find it.
        val capture = ComponentName("com.synetec.pix4dmapper", "com.synetec.pix4dmapper.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(capture)
        shadowOf(app.packageManager).addIntentFilterForActivity(capture,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        openCapture.performClick()
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(capture, launch.component)
        // The launch carries exactly one serialized message, the connected drone.
        val drone = MessageSerializer.fromJson(launch.getStringArrayExtra(IntentProtocol.CAPTURE_LAUNCH_MESSAGES)!!.single()) as ConnectedDroneMessage
        assertEquals("Phantom 4 Pro", drone.connectedDrone.drone)
    }
}
