/*
 * Builds a big-picture notification. After the base builder is prepared, it adds title, body and
 * icon, and uses the payload bitmap stored under the image URL as both the large icon and the
 * expanded picture.
 */
package com.igaworks.dfinery.internal.notification;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.push2.DefaultDfineryPushPayload;

public final class BigPicturePushStyle extends BasePushStyle {

    public BigPicturePushStyle(DefaultDfineryPushPayload pushMessage, Context context, Preferences preferences) {
        super(pushMessage, context, preferences);
        applyContent();
        applyBigPictureStyle();
    }

    @Override
    public final void show() {
        // show posts nothing; it only calls recycleBitmaps on the payload.
        pushMessage.recycleBitmaps();
    }

    @Override
    public final void applyContent() {
        super.applyContent();

        Bitmap bitmap = (Bitmap) pushMessage.getBitmaps().get(pushMessage.getImageUrl());
        builder.setLargeIcon(bitmap);
    }

    public final void applyBigPictureStyle() {
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(this.pushMessage.getTitle());
        style.setSummaryText(this.pushMessage.getBody());
        Bitmap pictureImage = (Bitmap) this.pushMessage.getBitmaps().get(this.pushMessage.getImageUrl());
        style.bigPicture(pictureImage);
        // Passing null hides the large icon while the notification is expanded, leaving only the
        // big picture.
        style.bigLargeIcon((Bitmap) null);
        builder.setStyle(style);
    }
}
