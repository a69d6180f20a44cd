/*
 * Keeps one application Context and forwards bind and unbind requests for an id to a shared
 * BindSessionList, turning its return codes into integers. It also sends broadcasts through that
 * Context. registerContext must run first, because bind and broadcastIntent use the stored
 * Context.
 */
package com.talnobex.teeclient;

import android.content.Context;
import android.content.Intent;

class TeeBind
{
    private static BindSessionList session_list_ = new BindSessionList();
    private static Context cont_ = null;

    /**
     * Default constructor
     */
    public TeeBind() {
    }

    public static void registerContext (Context context) {
        // Keep the application context rather than the given one.
        cont_ = context.getApplicationContext();
    }

    public static int bind(String spid) {
        BindSession.BindReturnCode code = session_list_.bind(cont_, spid);
        // OK becomes 0, OVERLOAD becomes 1, and any other code becomes 2.
        switch (code) {
            case OK:
                return 0;
            case OVERLOAD:
                return 1;
            default:
                return 2;
        }
    }

    public static int unbind(String spid) {
        BindSession.BindReturnCode code = session_list_.unbind(spid);
        // Uses the same 0, 1, 2 mapping as bind.
        switch (code) {
            case OK:
                return 0;
            case OVERLOAD:
                return 1;
            default:
                return 2;
        }
    }

    public static void broadcastIntent(String action) {
        Intent intent = new Intent(action);
        cont_.sendBroadcast(intent);
    }
}
