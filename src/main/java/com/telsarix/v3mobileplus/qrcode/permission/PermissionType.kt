package com.telsarix.v3mobileplus.qrcode.permission

import android.Manifest
import android.content.Context
import android.os.Build
import com.telsarix.v3mobileplus.R

/**
 * A feature that asks for runtime permissions: its preference key, the request code its system
 * prompt and settings round trip use, and the permissions it needs in each permission mode
 * (mode 1 = Android 13 and later, where media permissions replace external storage).
 */
enum class PermissionType(val key: String, val requestCode: Int) {
    /**
     * Request codes must stay distinct, because fromCode maps a result back by code and the first
     * match wins.
     */
    DEFAULT("default", 1000),
    QRCODE("qrcode", 1001),
    HIDDEN_GALLERY_SHARE("hidden_gallery_share", 1002),
    NOTIFICATION_MSG_SCAN_CONTACT("notification_msg_scan_contact", 1003);

    fun getPermissions(mode: Int): List<String> = when (this) {
        DEFAULT, QRCODE -> listOf(Manifest.permission.CAMERA)
        HIDDEN_GALLERY_SHARE ->
            if (mode == 1) listOf(Manifest.permission.READ_MEDIA_IMAGES)
            else listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        NOTIFICATION_MSG_SCAN_CONTACT -> listOf(Manifest.permission.READ_CONTACTS)
    }

    companion object {
        /** The type whose request code is [code]; DEFAULT for a code no type uses. */
        @JvmStatic
        fun fromCode(code: Int): PermissionType = values().firstOrNull { it.requestCode == code } ?: DEFAULT

        /**
         * context is not read; the mode depends only on the SDK level (TIRAMISU is API 33).
         */
        @JvmStatic
        fun getPermissionMode(context: Context): Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 1 else 0

        /** Icon of the permission's group in the request dialog. */
        @JvmStatic
        fun getIconRes(permission: String): Int = when (permission) {
            // A permission not listed here gets the default icon.
            Manifest.permission.CAMERA -> R.drawable.icon_permission_camera
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS -> R.drawable.icon_permission_contact
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES -> R.drawable.icon_permission_storage
            else -> R.drawable.icon_permission_default
        }
    }
}
