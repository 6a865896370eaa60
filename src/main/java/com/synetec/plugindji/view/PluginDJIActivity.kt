/*
 * Plugin screen built on BasePluginActivity that points the base at PluginDJIService and adds its
 * own views after the base setup. Touching the app name shows the version line, and the simulator
 * checkbox sends its requested state as a custom command on the event bus. Snackbars anchored on
 * the app name view show both the version info and permission rationales. The licenses builder
 * rewrites the author field of a fixed set of library ids. The simulator option is offered only to
 * super users.
 */
package com.synetec.plugindji.view

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.env.AppContextHolder
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.aboutlibraries.Libs
import com.mikepenz.aboutlibraries.LibsBuilder
import com.synetec.datastructs.Position
import com.synetec.libplugins.plugin.utils.PermissionGroups
import com.synetec.libplugins.protocol.command.CustomCommand
import com.synetec.libplugins.ui.BasePluginActivity
import com.synetec.plugindji.BuildConfig
import com.synetec.plugindji.PluginDJIService
import com.synetec.plugindji.R
import com.synetec.plugindji.messages.CustomMessageSerializer
import com.synetec.plugindji.messages.SimulatorMessage
import com.tbruyelle.rxpermissions2.Permission
import org.slf4j.LoggerFactory

class PluginDJIActivity : BasePluginActivity() {

    /**
     * Recomputed on every read by formatting the app name, version name, version code and SDK
     * version from BuildConfig into one resource string.
     */
    private val pluginVersionInfo: String
        get() = getString(R.string.plugin_activity_app_version_and_build_and_sdk,
                resources.getString(R.string.app_name),
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE,
                BuildConfig.DJI_SDK_VERSION)

    private fun initAppNameTouchedListener() {
        findViewById<View>(R.id.plugin_app_name_text_view)
                ?.setOnTouchListener { view, _ ->
                    displaySnackBarWithText(view, pluginVersionInfo)
                    // Returning true consumes the event. The handler runs for every touch event
                    // the view receives, not only for completed taps.
                    true
                }
    }

    private fun initSimulatorCheckbox() {
        // Built once but reads isChecked when run. A click has already flipped the box by then, so
        // the message carries the newly requested simulator state with a fixed position.
        val simulatorToggle = Runnable {
            val simulatorMessage = SimulatorMessage(
                    simulatorCheckBox.isChecked,
                    Position(46.5169422, 6.5612872, 0.0))
            val command = CustomCommand(CustomMessageSerializer.toJson(simulatorMessage))
            try {
                // A false return means the command was not sent, so the earlier click is undone.
                if (!eventBus.sendCustomCommand(command)) {
                    // The request is lost: the checkbox goes back to the simulator's state.
                    simulatorCheckBox.toggle()
                }
            } catch (e: NullPointerException) {
                // A NullPointerException here is treated as a down channel. toggle() only changes
                // the checked state and does not fire the click listener, so the rollback sends no
                // second command.
                logger.debug("Reliable channel down: {}", e.message)
                // The request is lost: the checkbox goes back to the simulator's state.
                simulatorCheckBox.toggle()
            }
        }
        with(simulatorCheckBox) {
            // The box starts unchecked on every setup, whatever state the simulator is in, and
            // only clicks trigger a send.
            isChecked = false
            setOnClickListener { simulatorToggle.run() }
        }
    }

    /**
     * Tells the base activity which service backs this plugin.
     */
    override fun getPluginIntent(): Intent = Intent(this, PluginDJIService::class.java)

    override fun initViews() {
        // Runs the base setup first, then adds this screen's listeners.
        super.initViews()
        initAppNameTouchedListener()
        initSimulatorCheckbox()
    }

    /**
     * Hides versions and shows license texts. Each withLibraryModification replaces the author
     * name of the library with that id.
     */
    override fun createLicensesBuilder(): LibsBuilder? {
        return LibsBuilder()
                .withActivityTitle(getString(R.string.oss_licenses))
                .withVersionShown(false)
                .withLicenseShown(true)
                .withLibraryModification("aws_android_sdk_s3", Libs.LibraryFields.AUTHOR_NAME, "Amazon.com, Inc.")
                .withLibraryModification("aws_android_sdk_kms", Libs.LibraryFields.AUTHOR_NAME, "Amazon.com, Inc.")
                .withLibraryModification("aws_android_sdk_cognito", Libs.LibraryFields.AUTHOR_NAME, "Amazon.com, Inc.")
                .withLibraryModification("aws_android_sdk_core", Libs.LibraryFields.AUTHOR_NAME, "Amazon.com, Inc.")
                .withLibraryModification("com_google_code_gson__gson", Libs.LibraryFields.AUTHOR_NAME, "Google Inc.")
                .withLibraryModification("com_google_j2objc__j2objc_annotations", Libs.LibraryFields.AUTHOR_NAME, "Google Inc.")
                .withLibraryModification("com_gu__option", Libs.LibraryFields.AUTHOR_NAME, "Guardian News & Media Ltd")
                .withLibraryModification("javax_inject__javax_inject", Libs.LibraryFields.AUTHOR_NAME, "The JSR-330 Expert Group")
                .withLibraryModification("org_zeromq__jeromq", Libs.LibraryFields.AUTHOR_NAME, "JeroMQ Authors")
                .withLibraryModification("com_squareup_okhttp__okhttp", Libs.LibraryFields.AUTHOR_NAME, "Square, Inc.")
                .withLibraryModification("com_squareup_okhttp__okhttp_urlconnection", Libs.LibraryFields.AUTHOR_NAME, "Square, Inc.")
                .withLibraryModification("com_squareup_retrofit2__converter_scalars", Libs.LibraryFields.AUTHOR_NAME, "Square, Inc.")
                .withLibraryModification("com_squareup_retrofit2__converter_gson", Libs.LibraryFields.AUTHOR_NAME, "Square, Inc.")
                .withLibraryModification("com_jakewharton_rxrelay2__rxrelay", Libs.LibraryFields.AUTHOR_NAME, "Jake Wharton")
                .withLibraryModification("com_adobe_xmp__xmpcore", Libs.LibraryFields.AUTHOR_NAME, "Adobe, Inc.")
    }

    /**
     * The simulator is supported only when AppContextHolder reports a super user.
     */
    override fun isSimulatorSupported() = AppContextHolder.isSuperUser()

    /**
     * Turns the permission names into grouped readable descriptions and formats them into one
     * message shown under the app name view.
     */
    private fun showRationaleForPermission(permissions: List<Permission>) {
        val appNameView = findViewById<View>(R.id.plugin_app_name_text_view)
        val permissionNames = permissions.map { it.name }
        val permissionGroupList = PermissionGroups.describePermissions(this, permissionNames)
        val message = getString(R.string.permission_required_by_sdk, permissionGroupList)
        displaySnackBarWithText(appNameView, message)
    }

    override fun onPermissionsGranted(permissions: List<Permission>) {
        // Keeps only the permissions that ask for a rationale. When none are left, nothing is
        // shown.
        val checkPermission = permissions.filter { it.shouldShowRequestPermissionRationale }
        if (checkPermission.isNotEmpty()) {
            showRationaleForPermission(checkPermission)
        }
    }

    private fun displaySnackBarWithText(view: View, message: String) {
        // Passing the root view lets the snackbar find a parent layout from whatever view
        // triggered it.
        val snackBar = Snackbar.make(view.rootView, message, Snackbar.LENGTH_LONG)
        val snackBarView = snackBar.view
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.synetec_gray_light))
        (snackBarView.findViewById<View>(R.id.snackbar_text) as TextView).gravity = Gravity.CENTER_HORIZONTAL
        // The background and the centered text are set before show(), so the snackbar first
        // appears already styled.
        snackBar.show()
    }

    companion object {
        /**
         * Shared by all instances of the activity.
         */
        private val logger = LoggerFactory.getLogger(PluginDJIActivity::class.java)
    }
}
