package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for GCMBaseIntentService of the old GCM client library (com.google.android.gcm), which
 * no registry serves. It holds the sender ids it is given and hands each GCM broadcast intent that
 * GCMBroadcastReceiver passes on to the subclass: a message (c2dm RECEIVE) to onMessage; a
 * registration result (c2dm REGISTRATION) to onRegistered, onUnregistered, or, for an error, to
 * onRecoverableError and then onError. There is no GCM server here to retry against, so an error
 * the subclass leaves to the default handling goes to onError.
 */
public abstract class GCMBaseIntentService extends IntentService {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /** Returns true when the error is left to the default handling. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        // A RECEIVE with message_type deleted_messages also reaches onMessage here; the library
        // hands it to onDeletedMessages.
        if (ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null && onRecoverableError(context, error)) {
                onError(context, error);
            }
        }
    }
}
