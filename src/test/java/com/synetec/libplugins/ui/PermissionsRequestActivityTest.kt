/*
 * Tests the permission prompt for plugin services and the descriptions built from permission
 * groups. Creating a service that lacks permissions posts one notification whose content intent
 * opens PermissionsRequestActivity. That activity asks the system for the requested permissions
 * and, once a result arrives, finishes and calls the service's onPermissionsGranted.
 * PermissionPrompt keeps a ranOnce flag from one test to the next, so the @After method clears it
 * by reflection. The last tests add permission groups to the shadow package manager and check the
 * text describePermissions builds from them.
 */
package com.synetec.libplugins.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.os.Looper
import com.synetec.libplugins.plugin.PluginServiceTest
import com.synetec.libplugins.plugin.utils.PermissionGroups
import com.synetec.libplugins.plugin.utils.PermissionHelper
import com.synetec.libplugins.ui.permissions.PermissionPrompt
import com.synetec.libplugins.ui.permissions.PermissionsRequestActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsRequestActivityTest {

    /**
     * Records that onPermissionsGranted ran, so the test can see the prompt's result reach the
     * service.
     */
    class PromptedService : PluginServiceTest.TestPluginService() {
        var answered = false
        override fun onPermissionsGranted() {
            answered = true
        }
    }

    @After
    fun askAgainInTheNextTest() {
        // ranOnce is a private field of the PermissionPrompt object, so it is set by reflection on
        // that object instance; clearing it lets each test start as though no prompt had run.
        PermissionPrompt::class.java.getDeclaredField("ranOnce").apply { isAccessible = true }.setBoolean(PermissionPrompt, false)
    }

    @Test
    fun aServiceLackingPermissionsPostsTheNotificationAndGetsTheRefusedOnesBack() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(PromptedService::class.java).create().get()

        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(PermissionsRequestActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(PermissionsRequestActivity::class.java, intent).setup().get()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The names asked for are read from the platform's permission-request extra.
        val asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(PermissionHelper.getRequestedPermissions(app).toList(), asked.toList())
        // the user allows the first one only
        val answers = IntArray(asked.size) { if (it == 0) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers))
        // Idling runs the posted handling of the result before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        // The service is called even though some permissions were denied.
        assertTrue(service.answered)
    }

    @Test
    fun removingThePermissionNotificationTakesItAway() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Subscribing starts the prompt, which posts the notification.
        PermissionPrompt.promptAboutPluginPermissions(app).subscribe()
        assertEquals(1, notifications.size())
        PermissionPrompt.removePermissionNotification(app)
        assertEquals(0, notifications.size())
    }

    /** A group labelled [label] (personal when [flags] is 1) holding the permission test.permission.[label]. */
    private fun addGroup(label: String, flags: Int) {
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // The group and the permission are linked by name: the permission's group field holds the
        // group's name.
        packages.addPermissionGroupInfo(PermissionGroupInfo().also { it.name = "test.group.$label"; it.flags = flags; it.nonLocalizedLabel = label })
        packages.addPermissionInfo(PermissionInfo().also { it.name = "test.permission.$label"; it.group = "test.group.$label" })
    }

    @Test
    fun aPermissionOfAPersonalGroupIsDescribedByItsGroup() {
        addGroup("Place", 1)
        // The description is the group's label.
        assertEquals("Place", PermissionGroups.describePermissions(RuntimeEnvironment.getApplication(), listOf("test.permission.Place")))
    }

    @Test
    fun aPermissionOfNoGroupIsLeftOutOfTheDescription() {
        addGroup("Camera", 0)
        // test.permission.None has no registered info, so only the Camera group's label appears.
        assertEquals("Camera", PermissionGroups.describePermissions(RuntimeEnvironment.getApplication(),
            listOf("test.permission.Camera", "test.permission.None")))
    }
}
