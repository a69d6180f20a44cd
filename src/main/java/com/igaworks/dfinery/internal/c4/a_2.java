package com.igaworks.dfinery.internal.c4;

import com.telsarix.v3mobileplus.qrcode.permission.PermissionType;

/** Listener of PermissionRequester's dialogs. */
public interface a_2 {
    /** The user closed or cancelled the request for this type. */
    void a(PermissionType permissionType);

    /** The user was sent to the app's settings to grant the permissions. */
    void b();
}
