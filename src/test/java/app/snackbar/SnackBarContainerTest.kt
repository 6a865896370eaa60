/*
 * Checks SnackBarContainer in a live activity: show attaches the bar to the content view and fills
 * its layout through onLoadedContentView, dismiss detaches it once its out animation is over, and
 * a show during that animation or the delay after it leaves the bar attached.
 */
package app.snackbar

import android.app.Activity
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SnackBarContainerTest {

    /**
     * Smallest subclass: it supplies a platform list layout and sets its text once loaded, so the
     * test can see that hook ran.
     */
    class MessageBar(activity: Activity) : SnackBarContainer(activity) {
        override fun getContentView() = android.R.layout.simple_list_item_1
        override fun onLoadedContentView() {
            findViewById<TextView>(android.R.id.text1).text = "saved"
        }
    }

    @Test
    fun showsAtTheBottomOfTheActivityAndDismisses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bar = MessageBar(activity)

        bar.show()
        assertSame(activity.findViewById(android.R.id.content), bar.parent)
        assertEquals("saved", bar.findViewById<TextView>(android.R.id.text1).text.toString())

        bar.dismiss()
        // Two seconds of main-looper time let the dismiss animation and any delay after it finish
        // before the parent is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(bar.parent)
    }

    @Test
    fun showsAgainDuringTheDismissAnimationAndTheDelayAfterIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = activity.findViewById<android.view.View>(android.R.id.content)
        val bar = MessageBar(activity)

        bar.show()
        bar.dismiss()
        bar.show() // out animation still running
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertSame(content, bar.parent)

        bar.dismiss()
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS) // past the animation, within the delay
        bar.show()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertSame(content, bar.parent)
    }
}
