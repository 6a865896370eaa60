/*
 * Checks that LogFacade's logger writes to Android's Log: Robolectric's ShadowLog records each
 * call, and the lines under the tag come back with priority and message in call order.
 */
package app.log

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogFacadeTest {

    @Test
    fun handsLinesToAndroidsLog() {
        LogFacade.getLogger().info("Pin", "entered")
        LogFacade.getLogger().error("Pin", "rejected")

        val lines = ShadowLog.getLogsForTag("Pin").map { it.type to it.msg }
        assertEquals(listOf(Log.INFO to "entered", Log.ERROR to "rejected"), lines)
    }
}
