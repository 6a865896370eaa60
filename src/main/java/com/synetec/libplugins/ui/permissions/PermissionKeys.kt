package com.synetec.libplugins.ui.permissions

/**
 * Extra keys of the intent that opens [PermissionsRequestActivity] and of the result it sends back.
 */
enum class PermissionKeys {
    /**
     * The opening intent and the returned result both use these keys.
     */
    KEY_RESULT_RECEIVER,
    KEY_PERMISSIONS,
    KEY_REQUEST_CODE
}
