/*
 * Splits showing licences into two steps: createIntent logs and builds the intent from the given
 * LibsBuilder, and start launches it from the activity, so the intent can be changed between them.
 */
package plugin.shared.core.licenses

import android.app.Activity
import android.content.Intent
import com.mikepenz.aboutlibraries.LibsBuilder
import org.slf4j.Logger

/**
 * Opens AboutLibraries' licence screen as a [LibsBuilder] describes it.
 */
object LicensesHelper {

    @JvmStatic
    fun createIntent(activity: Activity, libsBuilder: LibsBuilder, logger: Logger): Intent {
        logger.debug("Showing the licences of the libraries")
        return libsBuilder.intent(activity)
    }

    @JvmStatic
    fun start(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
    }
}
