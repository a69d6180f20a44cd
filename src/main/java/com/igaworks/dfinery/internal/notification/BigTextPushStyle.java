/*
 * Builds an expandable text notification: base content first, then a BigTextStyle that repeats the
 * title and holds the full body.
 */
package com.igaworks.dfinery.internal.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.push2.DefaultDfineryPushPayload;

public final class BigTextPushStyle extends BasePushStyle {

    public BigTextPushStyle(DefaultDfineryPushPayload pushMessage, Context context, Preferences preferences) {
        super(pushMessage, context, preferences);
        applyContent();
        applyBigTextStyle();
    }

    @Override
    public final void show() {
        // show posts nothing; it only tells the payload to recycle its bitmaps.
        pushMessage.recycleBitmaps();
    }

    @Override
    public final void applyContent() {
        super.applyContent();
    }

    public final void applyBigTextStyle() {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(this.pushMessage.getTitle());
        // bigText shows the whole body when expanded, where the collapsed content text may be cut
        // short.
        style.bigText(this.pushMessage.getBody());
        builder.setStyle(style);
    }
}
