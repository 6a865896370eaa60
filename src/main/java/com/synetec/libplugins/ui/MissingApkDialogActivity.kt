/*
 * Shows a one-question dialog asking the user to install a missing app, then publishes the user's
 * answer as an analytics event on a process-wide relay. The launcher packs the message, package
 * name and app name into an intent, and onCreate reads them back and subscribes to showDialog.
 * showDialog first offers the Play Store page for the package. If no Play Store handler exists, or
 * opening it throws, it falls back to a dialog that opens the support site. Each dialog's outcome
 * becomes a MissingApkResult, which forwardApkInstallResult maps to one event on resultRelay;
 * other code reads those events through rxAnalyticsBusFlowable.
 */
package com.synetec.libplugins.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.env.R
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.synetec.coreutils.analytics.AnalyticsEvent as AbstractEvent
import com.synetec.coreutils.analytics.events.CapturePluginInstallAcceptedEvent
import com.synetec.coreutils.analytics.events.CapturePluginInstallErrorEvent
import com.synetec.coreutils.analytics.events.CapturePluginInstallIgnoredEvent
import com.synetec.coreutils.analytics.events.CapturePluginRedirectedToSupportEvent
import com.synetec.coreutils.analytics.events.CapturePluginInstallShownEvent
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Sets no content view of its own; what the user sees is the dialog built in rxDialogWithAction,
 * and dismissing that dialog finishes the activity.
 */
class MissingApkDialogActivity : AppCompatActivity() {
    /** The result of a missing **.apk* install.  */
    enum class MissingApkResult {
        /** App installed from Play Store  */
        INSTALLED_FROM_STORE,

        /** App install redirected to support site  */
        REDIRECTED_TO_SUPPORT,

        /** User cancelled install  */
        CANCELLED,

        /** Error during install  */
        ERROR
    }

    /**
     * Subscription to the dialog chain, kept so onDestroy can dispose it; it stays null until
     * onCreate subscribes.
     */
    private var dialogSubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to an empty string. With no package name, the Play Store link
        // is still built, and the support message takes the plugin wording with an empty app name.
        val message = intent.getStringExtra(messageExtraKey) ?: ""
        val packageName = intent.getStringExtra(packageNameExtraKey) ?: ""
        val appName = intent.getStringExtra(appNameExtraKey) ?: ""
        // Results arrive on the main thread after a post from observeOn. Errors from the whole
        // chain, including the support-page fallback, end in InstallErrorConsumer, which only logs
        // and sends no event.
        dialogSubscription = showDialog(message, packageName, appName)
            .subscribe(
                { x: MissingApkResult ->
                    forwardApkInstallResult(x)
                },
                MissingApkDialogActivity.InstallErrorConsumer
            )
        // The shown event is sent after subscribing, which shows the dialog synchronously, so it
        // comes after the dialog has been created. A recreated activity shows the same request
        // again, which is not a new showing.
        if (savedInstanceState == null) {
            resultRelay.accept(CapturePluginInstallShownEvent())
        }
    }

    override fun onDestroy() {
        // Disposing dismisses a dialog still showing, so a recreated activity shows its own.
        dialogSubscription?.dispose()
        super.onDestroy()
    }

    /**
     * Built anew on each access; the new-task flag lets it start from whatever context is passed
     * to showApkSupportPage.
     */
    private val supportSiteLinkIntent: Intent
        /** @return An intent to take the user to the support site.
         */
        get() {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(supportUrl))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

    /**
     * @param packageName The package name.
     * @return An intent to take the user to the play store.
     */
    private fun getPlayStoreIntent(packageName: String): Intent {
        // The market scheme is resolved only by an installed store app, so
        // canResolvePlayStoreIntent tests this same intent to find one.
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + packageName))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * @param packageName The package name.
     * @return True if the play store url can be resolved, false otherwise.
     */
    private fun canResolvePlayStoreIntent(packageName: String): Boolean {
        val intent = getPlayStoreIntent(packageName)
        // resolveActivity returns null when no activity handles the intent, which is the case this
        // check treats as no Play Store.
        val componentName = intent.resolveActivity(packageManager)
        return componentName != null
    }

    /**
     * @param message The message to show.
     * @return A single with the user's response.
     */
    private fun showDownloadFromPlayStoreDialog(
        message: String,
        packageName: String
    ): Single<MissingApkResult> {
        if (canResolvePlayStoreIntent(packageName)) {
            return rxDialogWithAction(
                message,
                MissingApkResult.INSTALLED_FROM_STORE
            ) { startActivity(getPlayStoreIntent(packageName)) }
        }
        // The user never sees this error: showDialog logs it as a warning and switches to the
        // support-page dialog.
        return Single.error(RuntimeException("Google play store not available!"))
    }

    private fun showApkSupportPage(
        context: Context,
        message: String
    ): Single<MissingApkResult> {
        return rxDialogWithAction(message, MissingApkResult.REDIRECTED_TO_SUPPORT) {
            context.startActivity(supportSiteLinkIntent)
        }
    }

    /**
     * Example: a packageName equal to mainAppPackageName picks the generic install-help text,
     * while any other value, including an empty one, picks the plugin text with appName formatted
     * in.
     */
    private fun getSupportPageString(packageName: String, appName: String): String {
        if (packageName == mainAppPackageName) {
            return resources.getString(R.string.visit_support_site_for_help_installing_capture)
        } else {
            return resources.getString(R.string.visit_support_site_for_help_installing_plugin,
                appName)
        }
    }

    /**
     * Wraps one Yes/No dialog in a Single. It emits result when Yes runs action without throwing,
     * the thrown error if action throws, or CANCELLED when the dialog closes any other way. A
     * Single keeps only its first outcome, so the CANCELLED sent by the dismiss listener after a
     * Yes is dropped.
     */
    private fun rxDialogWithAction(
        message: String,
        result: MissingApkResult,
        action: () -> Unit
    ): Single<MissingApkResult> {
        // The dialog is built and shown inside subscribe, so it appears on the subscribing thread,
        // which here is the main thread from onCreate.
        return Single.create { emitter: SingleEmitter<MissingApkResult> ->
            val dialog = AlertDialog.Builder(this, R.style.CaptureTheme_Dialog)
                .setMessage(message)
                .setPositiveButton(
                    getString(R.string.yes)
                ) { di, _ ->
                    try {
                        // action runs before the success is emitted, so a failing startActivity
                        // becomes an error instead of a result.
                        action()
                        emitter.onSuccess(result)
                    } catch (t: Throwable) {
                        // The finally still dismisses the dialog if delivering the error throws;
                        // the early return skips the second dismiss below.
                        try {
                            emitter.onError(t)
                        } finally {
                            di.dismiss()
                        }
                        return@setPositiveButton
                    }
                    di.dismiss()
                }
                .setNegativeButton(getString(R.string.no), null)
                .setOnDismissListener {
                    // The No button has a null listener, so its default dismissal lands here and
                    // yields CANCELLED. Every dismissal, including one after Yes or from disposal,
                    // also finishes the activity.
                    emitter.onSuccess(MissingApkResult.CANCELLED)
                    finish()
                }
                .create()
            // Disposing the subscription dismisses the dialog, which fires the dismiss listener;
            // its onSuccess is then ignored because the emitter is already disposed.
            emitter.setCancellable { dialog.dismiss() }
            dialog.show()
        }
    }

    fun showDialog(
        message: String,
        packageName: String,
        appName: String
    ): Single<MissingApkResult> {
        // The Play Store dialog comes first. Any error from it, whether the store is missing or
        // opening it failed, is logged and replaced by the support-page dialog, whose own errors
        // pass through to the subscriber.
        return showDownloadFromPlayStoreDialog(message, packageName)
            .doOnError(MissingApkDialogActivity.MissingPlayStoreConsumer)
            .onErrorResumeNext { _: Throwable ->
                showApkSupportPage(this,
                    getSupportPageString(packageName, appName))
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends exactly one analytics event per result, chosen by the result's value.
     */
    private fun forwardApkInstallResult(result: MissingApkResult) {
        when (result) {
            MissingApkResult.INSTALLED_FROM_STORE -> resultRelay.accept(CapturePluginInstallAcceptedEvent())
            MissingApkResult.REDIRECTED_TO_SUPPORT -> resultRelay.accept(CapturePluginRedirectedToSupportEvent())
            MissingApkResult.CANCELLED -> resultRelay.accept(CapturePluginInstallIgnoredEvent())
            MissingApkResult.ERROR -> resultRelay.accept(CapturePluginInstallErrorEvent())
        }
    }

    /**
     * Final error handler: it only logs, so an error ends the flow with no analytics event.
     */
    private object InstallErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            logger.error("Error processing apk install", throwable)
        }
    }

    /**
     * Only the warning text is logged, not the throwable itself.
     */
    private object MissingPlayStoreConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            logger.warn("Failed to find Play Store for missing APK.")
        }
    }

    companion object {
        /**
         * Start this activity.
         *
         * @param context The [Context].
         * @param message The message to show in a dialog
         * @param packageName The package name of the missing app
         * @param appName The name of the missing app
         */
        @JvmStatic
        fun launchMissingApkDialog(
            context: Context,
            message: String,
            packageName: String,
            appName: String
        ) {
            val intent = Intent(context, MissingApkDialogActivity::class.java)
            intent.putExtra(messageExtraKey, message)
            intent.putExtra(packageNameExtraKey, packageName)
            intent.putExtra(appNameExtraKey, appName)

            // Starting an activity from a non-Activity context without the new-task flag throws,
            // so the flag is added only in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Created on first access and shared by all readers. Because the relay is a PublishRelay,
         * a reader sees only events sent after it subscribed, and BUFFER holds events a slow
         * reader has not yet requested.
         */
        val rxAnalyticsBusFlowable: Flowable<AbstractEvent> by lazy {
            resultRelay.toFlowable(BackpressureStrategy.BUFFER)
        }

        private val logger: Logger = LoggerFactory.getLogger(
            MissingApkDialogActivity::class.java)
        private const val messageExtraKey = "MESSAGE"
        private const val packageNameExtraKey = "PACKAGE_NAME"
        private const val appNameExtraKey = "APP_NAME"
        private const val mainAppPackageName = "com.synetec.pix4dmapper"
        private const val supportUrl =
            "https://support.example/hc/en-us/articles/202557269-Getting-Started"
        /**
         * Process-wide and shared by every instance of this activity; toSerialized lets accept be
         * called from more than one thread.
         */
        private val resultRelay: Relay<AbstractEvent> = PublishRelay.create<AbstractEvent>()
            .toSerialized()
    }
}
