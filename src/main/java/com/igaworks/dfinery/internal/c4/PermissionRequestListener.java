package com.igaworks.dfinery.internal.c4;

import com.telsarix.v3mobileplus.qrcode.permission.PermissionType;

/** Listener of PermissionRequester's dialogs. */
public interface PermissionRequestListener {
    /** The user closed or cancelled the request for this type. */
    void onRequestClosed(PermissionType permissionType);

    /** The user was sent to the app's settings to grant the permissions. */
    void onSentToSettings();
}
