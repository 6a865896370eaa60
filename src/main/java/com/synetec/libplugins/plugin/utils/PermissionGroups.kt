package com.synetec.libplugins.plugin.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Provide access to all Android permissions available in the system, plus an overview on how we see
 * them logically grouped.
 */
object PermissionGroups {
    /** Marks the names of personal groups here; Android knows them without it. */
    private const val PERSONAL_SUFFIX = " (personal)"

    /**
     * @param permissions A list of android permissions
     * @return The unique labels of the permission groups that match the given permissions, comma separated
     */
    @JvmStatic
    fun describePermissions(context: Context, permissions: List<String>): String {

        // A set, so several permissions from the same group yield that group's label only once.
        val labels = HashSet<String>()
        val permissionsByGroup = getGroupByPermission(context)

        // Permissions that belong to no listed group are left out.
        permissions.mapNotNull { permissionsByGroup[it] }.forEach {

            labels.add(
                context
                    .packageManager
                    .getPermissionGroupInfo(it.removeSuffix(PERSONAL_SUFFIX), 0)
                    .loadLabel(context.packageManager).toString()
            )
        }

        return labels.joinToString(", ")
    }

    /**
     * @return a map between group names and the name of the permissions included in that group
     */
    @JvmStatic
    fun getPermissionsByGroup(context: Context): Map<String, List<String>> {

        return getGroupNames(context).associateWith { getPermissionNames(context, it) }
    }

    /**
     * @return a map between permission names and the name of the group that houses that permission
     */
    @JvmStatic
    fun getGroupByPermission(context: Context): Map<String, String> {

        val groups = getGroupNames(context)
        val permissions = ArrayList<Pair<String, String>>()

        groups.forEach { group ->
            getPermissionNames(context, group).forEach { permission ->
                permissions.add(Pair(permission, group))
            }
        }

        // For a permission listed under more than one group, toMap keeps the last pair, so the
        // later group wins.
        return permissions.toMap()
    }

    private fun getGroupNames(context: Context): List<String> {

        val groupNames = ArrayList<String>()

        context.packageManager.getAllPermissionGroups(0).forEach {
            // Groups without a name are skipped entirely.
            it.name?.let { name ->
                groupNames.add(
                    if (it.flags != 0) {
                        "$name$PERSONAL_SUFFIX"
                    } else {
                        name
                    }
                )
            }
        }

        return groupNames
    }

    private fun getPermissionNames(context: Context, groupName: String): List<String> {

        val packageManager: PackageManager = context.packageManager

        // An unknown group name or a null query result both end in an empty list, so callers never
        // get null.
        try {

            packageManager
                .queryPermissionsByGroup(
                    groupName.removeSuffix(PERSONAL_SUFFIX),
                    PackageManager.GET_META_DATA
                )
                ?.let { permissions ->
                    return permissions.map { it.name }
                }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return emptyList()
    }
}
