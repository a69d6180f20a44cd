/*
 * Static factory that builds a MediaSessionManager.RemoteUserInfo, passing the package name,
 * process id and user id through in that order.
 */
package com.igaworks.dfinery.internal.w0;

import android.media.session.MediaSessionManager;

public abstract class MediaSessionUsers {

    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(
            String packageName,
            int pid,
            int uid
    ) {
        return new MediaSessionManager.RemoteUserInfo(
                packageName,
                pid,
                uid
        );
    }
}
