/*
 * Receives Firebase Cloud Messaging traffic and splits it between two push handlers. Each incoming
 * intent first loses the "gcm.n.e" extra, in both its short and long key forms, before the
 * Firebase base class processes it. A received message goes to the Dfinery instance when its data
 * carries a "dfn" key, otherwise to PushMessageHandler as an intent. A new token is passed to both
 * PushRegistration and DfineryProperties.
 */
package com.telsarix.v3mobileplus.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.DfineryProperties;
import com.igaworks.dfinery.internal.n2.PushMessageHandler;
import com.igaworks.dfinery.internal.n2.PushRegistration;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Map;

public final class MplMessagingService extends FirebaseMessagingService {

    /**
     * Returns false for a null message or one with no sender. Otherwise it returns true only when
     * the data map holds a non-null value under "dfn".
     */
    public final boolean hasDfineryData(RemoteMessage remoteMessage) {
        if (remoteMessage == null || remoteMessage.getFrom() == null) {
            return false;
        }
        
        Map<String, String> data = remoteMessage.getData();
        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
        String dfnKey = "dfn";
        String dfnValue = data.get(dfnKey);
        return dfnValue != null;
    }

    /**
     * Keys starting with "gcm.n." get the long prefix, so "gcm.n.e" becomes "gcm.notification.e".
     * Other keys come back unchanged. StringsKt.replace swaps every occurrence of the prefix, not
     * only the leading one.
     */
    public final String normalizeKey(String key) {
        String prefix = "gcm.n.";
        if (!StringsKt.startsWith(key, prefix, false)) {
            return key;
        }
        
        return StringsKt.replace(key, prefix, "gcm.notification.", false);
    }

    @Override
    public void handleIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        
        Bundle extras = intent.getExtras();
        // Both key forms are removed so that neither one reaches the base class.
        if (extras != null) {
            String key = "gcm.n.e";
            extras.remove(key);
            String normalized = normalizeKey(key);
            extras.remove(normalized);
        }
        
        intent.replaceExtras(extras);
        super.handleIntent(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intrinsics.checkNotNullParameter(remoteMessage, "remoteMessage");
        
        super.onMessageReceived(remoteMessage);
        
        if (hasDfineryData(remoteMessage)) {
            Context context = getApplicationContext();
            Dfinery dfinery = Dfinery.getInstance();
            Map<String, String> data = remoteMessage.getData();
            dfinery.handleRemoteMessage(context, data);
        } else {

            Intent message = remoteMessage.toIntent();
            PushMessageHandler pushHandler = PushMessageHandler.getInstance();
            Context context = getApplicationContext();
            pushHandler.onMessageReceived(context, message);
        }
    }

    @Override
    public void onNewToken(String newToken) {
        Intrinsics.checkNotNullParameter(newToken, "newToken");
        
        super.onNewToken(newToken);
        
        Context context = getApplicationContext();
        PushRegistration.refreshToken(context);
        
        DfineryProperties.setPushToken(newToken);
    }
}
