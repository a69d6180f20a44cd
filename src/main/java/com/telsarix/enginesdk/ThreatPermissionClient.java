package com.telsarix.enginesdk;

import android.content.Context;

/**
 * Sends the permissions of detected threat apps (JSON by category) to the MDTI report server.
 */
public class ThreatPermissionClient extends NetworkClient {

    public ThreatPermissionClient(Context context) {
        super(context);
    }

    /** The server's result, or -1 when no report server is known. */
    public int requestPermission(String json) {
        // The domain is read on each call, so a report server set after this client was built is
        // still used.
        String domain = DomainInfoManager.mfsDomain;
        if (domain == null) {
            return -1;
        }
        return postToServer(domain + "/threatpermission.jsp", json);
    }
}
