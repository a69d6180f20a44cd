/*
 * Static helpers for notices: a network check, reading and clearing the new-notice flag kept in
 * MplConfig, and posting a notice notification. The notification opens one of two main activities,
 * chosen by RemoteConfigLoader.isCnsEnabled, and carries the notice seq. It uses the same
 * notification ID for its pending intent and for notify, so each new notice replaces the previous
 * one.
 */
package com.igaworks.dfinery.internal.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil;
import com.bumptech.glide.Glide;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.config.RemoteConfigLoader;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

public abstract class NoticeUtil {
	/**
	 * Delegates to MplConfig with true as the second argument; markNoticeRead sets the same flag
	 * to false.
	 */
	public static boolean isNoticeNew(Context context) {
		return MplConfig.getInstance().isNoticeNew(context, true);
	}

	/**
	 * True only when the connectivity service exists and reports an active network that is
	 * connected; any missing piece gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager != null) {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		}

		return false;
	}

	public static void markNoticeRead(Context context) {

		MplConfig.getInstance().setNoticeNew(context, false);

	}

	public static void showNoticeNotification(Context appContext, int type, String title, String text, String seq, String urlImage) {
		// False selects SAMainActivity; true selects MainActivity.
		boolean cns = RemoteConfigLoader.isCnsEnabled(appContext);

		Class<?> mainActivityClass;

		if(!cns){
			mainActivityClass = SAMainActivity.class;
		}else{
			mainActivityClass = MainActivity.class;
		}

		Intent intent = new Intent(appContext, mainActivityClass);

		PendingIntent pendingIntent;

		// The opened activity receives type 30 and the notice seq. FLAG_UPDATE_CURRENT below makes
		// a later notification overwrite these extras in the existing pending intent.
		intent.putExtra("noti_type", 30);
		intent.putExtra("SEQ", seq);
		pendingIntent = new ActivityCompatHelper().createPendingIntent(appContext, NotificationIdUtil.NotificationId.NOTICE.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final String typeFormat = "[%s] ";
		String typeString = "";

		// Types 0 to 3 each map to a bracketed label prefix; any other type leaves the title
		// unprefixed. For example, type 1 with title "Update" gives the BORD_TXT03 label in
		// brackets, a space, then "Update".
		switch (type) {
			case 0:
				typeString = String.format(typeFormat, appContext.getString(R.string.BORD_TXT01));
				break;
			case 1:
				typeString = String.format(typeFormat, appContext.getString(R.string.BORD_TXT03));
				break;
			case 2:
				typeString = String.format(typeFormat, appContext.getString(R.string.BORD_TXT04));
				break;
			case 3:
				typeString = String.format(typeFormat, appContext.getString(R.string.BORD_TXT02));
				break;
			default:
		}

		NotificationCompat.Builder builder;

		// From Android O a notification must name a channel, so the shared channel ID is passed
		// there; older versions use the builder without a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(appContext, AntiVirusNotificationUtil.etcChannelId);
		} else {
			builder = new NotificationCompat.Builder(appContext);
		}

		builder.setSmallIcon(NotificationIdUtil.getNotificationIcon());
		builder.setTicker(appContext.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME));

		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(typeString + title);
		builder.setContentText(text);
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(false);
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);

		// A non-null image URL is fetched with Glide's submit().get(), which blocks the calling
		// thread until the bitmap arrives or the load fails. A failure falls back to the same text
		// style used when there is no image.
		if (urlImage != null) {
			try {
				Bitmap bitmap = Glide.with(appContext)
							.asBitmap()
							.load(urlImage)
							.submit()
							.get();

				builder.setStyle(new NotificationCompat.BigPictureStyle()
							.bigPicture(bitmap)
							.setBigContentTitle(typeString + title)
							.setSummaryText(text));
			} catch (Exception e) {	// Glide 라이브러리에서 여러가지 예외를 던진다.
				builder.setStyle(new NotificationCompat.BigTextStyle()
							.bigText(text)
							.setBigContentTitle(typeString + title));
			}
		} else {
			builder.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(text)
						.setBigContentTitle(typeString + title));
		}

		// Priority governs heads-up display before Android O; on O and later the channel's
		// importance is used instead.
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);

		NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Uses the same ID as the pending intent, so a new notice replaces the one already shown.
		notificationManager.notify(NotificationIdUtil.NotificationId.NOTICE.getValue(), builder.build());
	}
}
