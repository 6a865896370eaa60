/*
 * Tells whether the app still lacks any permission it requests in its own manifest.
 * getRequestedPermissions reads the app's package info, and missingPermissions drops the special
 * permissions, checks each remaining one and reports true if any is not granted.
 */
package com.synetec.libplugins.plugin.utils

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.PermissionChecker

import org.slf4j.LoggerFactory

object PermissionHelper {

    /**
     * missingPermissions skips these, so not holding them never counts as missing.
     */
    private val specialPermissions = listOf(
        "android.permission.RAISED_THREAD_PRIORITY",
        "android.permission.INTERACT_ACROSS_USERS_FULL",
        "android.permission.SYSTEM_ALERT_WINDOW",
        "android.permission.REQUEST_DELETE_PACKAGES",
        "android.permission.FOREGROUND_SERVICE"
    )

    private val logger = LoggerFactory.getLogger(PermissionHelper::class.java)

    fun getSpecialPermissions() = specialPermissions

    @JvmStatic
    fun getRequestedPermissions(context: Context): Array<out String> {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            return info.requestedPermissions
        } catch (e: PackageManager.NameNotFoundException) {
            // A failed lookup is rethrown unchecked, so callers need no catch clause.
            throw RuntimeException("This should have never happened.", e)
        }
    }

    @JvmStatic
    fun missingPermissions(context: Context): Boolean {

        // If every requested permission is special, nothing is checked and the result is false.
        val has = getRequestedPermissions(context)
            .filterNot { specialPermissions.contains(it) }
            .map { PermissionChecker.checkSelfPermission(context, it) }
            .any { it != PermissionChecker.PERMISSION_GRANTED }

        return has
    }
}
