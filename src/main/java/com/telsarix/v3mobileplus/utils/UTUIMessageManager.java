/*
 * Builds and posts the app's status bar notifications and shows toasts. getStartNotification only
 * builds a foreground-service notification and returns it. showNotificationOnStatusBar and
 * hideNotificationOnStatusBar post and cancel under the single id V3M_PLUS_AV_STATUS_BAR_ID, so a
 * normal and an AV notification replace each other instead of stacking. The static field
 * mNotificationStatus records which kind is showing: a normal request never replaces an AV
 * notification, and hiding the AV one brings the normal one back when the main service is running.
 */
package com.telsarix.v3mobileplus.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telsarix.mobilecommon.Util.ServiceUtil;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.antivirus.V3MPlusAVRTSResultActivity;
import com.telsarix.v3mobileplus.interoperation.V3MPMainService;
import com.telsarix.v3mobileplus.main.V3MPlusFWSettingActivity;

public class UTUIMessageManager {

	/**
	 * Both notification kinds and every cancel call here use this one id, so posting with it
	 * replaces whatever is currently shown under it.
	 */
	public static final int V3M_PLUS_AV_STATUS_BAR_ID = 19950315;

	// Description: Builds the ongoing notification used while the main service is running
	public static Notification getStartNotification(Context inContext) {
		
		int icon = 0;
		long when = System.currentTimeMillis();
		
		// The product name becomes the expanded title, while SPLS_DES01 serves as both the ticker
		// and the expanded text.
		CharSequence startingTicker = inContext.getResources().getString(
				R.string.COMMON_PRODUCT_SHORT_NAME);
		CharSequence connectingTicker = inContext.getResources().getString(
				R.string.SPLS_DES01);
		/* make the notification */
		Notification notification = new Notification(icon, connectingTicker,
				when);
		// This overrides the 0 passed to the constructor above.
		notification.icon = R.drawable.v3_plus_32;

		Intent intent = new Intent(inContext, V3MPlusFWSettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent for
		// this activity and replaces its extras, instead of creating a second one.
		PendingIntent pendingIntent = PendingIntent.getActivity(inContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Unlike the notifications posted by showNotificationOnStatusBar, this one also carries
		// FLAG_FOREGROUND_SERVICE. The method posts nothing and leaves mNotificationStatus
		// untouched.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_FOREGROUND_SERVICE;

		notification.contentIntent = pendingIntent;

		// 상태바를 드래그하여 아래로 내리면 보이는 메시지의 상세 내용
		notification.setLatestEventInfo(inContext, startingTicker,
				connectingTicker, pendingIntent);

		return notification;
	}

	public static void showToastMessage(Context aContext, String aMessage, int aToastLength) {
		Toast.makeText(aContext, aMessage, aToastLength).show();
	}

	/**
	 * Records which kind was last posted and starts at NORMAL. It is a plain static field, so
	 * every caller in the process shares it, and it is NORMAL again whenever the class is loaded
	 * in a new process.
	 */
	private static int mNotificationStatus = UTCommonValue.NOTIFICATION_ID_NORMAL;
	/*
	 * Show notification on status bar @param: 상태바에 Notification 추가
	 *   inContext : Context
	 *   inOption : NOTIFICATION_ID_NORMAL 또는 NOTIFICATION_ID_AV 값이 들어와야함
	 *   inMessage : 상태바 아이콘과 같이 표시되는 메시지
	 *   inExtra : 사용하지 않음
	 */
	public static void showNotificationOnStatusBar (final Context inContext, final int inOption, final String inMessage, final Object inExtra) { 
		
		NotificationManager notiManager = (NotificationManager) inContext.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = 0;
		long when = System.currentTimeMillis();

		Notification notification = null;
		CharSequence contentTitle = "";

		switch(inOption) {
		
		case UTCommonValue.NOTIFICATION_ID_NORMAL :
		{
			// AV Notify가 표시 중이면 Normal Notify로 덮어쓰지 않음
			if (UTCommonValue.NOTIFICATION_ID_AV == mNotificationStatus)
			{
				// The normal request is dropped, not queued, so it only reappears when
				// hideNotificationOnStatusBar re-posts it after the AV notification is removed.
				return;
			}
			
			contentTitle = inContext.getResources().getString(
					R.string.COMMON_PRODUCT_SHORT_NAME);
			notification = new Notification(icon, inMessage, when);
			notification.icon = R.drawable.v3_plus_32;
			
			Intent intent = new Intent(inContext, V3MPlusFWSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(inContext, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);			
			
			// Only the no-clear and ongoing flags are set, with no foreground flag, so the user
			// cannot swipe this notification away.
			notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
						
			notification.contentIntent = pendingIntent;
			
			notification.setLatestEventInfo(inContext, contentTitle,
					inMessage, pendingIntent);
	
			notiManager.notify(V3M_PLUS_AV_STATUS_BAR_ID, notification);
			mNotificationStatus = UTCommonValue.NOTIFICATION_ID_NORMAL;
			
			break;
		}
		case UTCommonValue.NOTIFICATION_ID_AV : 
		{

			contentTitle = inContext.getResources().getString(
					R.string.COMMON_PRODUCT_SHORT_NAME);
			notification = new Notification(icon, inMessage, when);
			notification.icon = R.drawable.v3_plus_32_warning;
			
			Intent intent = new Intent(inContext, V3MPlusAVRTSResultActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(inContext, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);			
			
			// Removes the normal notification held under the same id before the warning one is
			// posted.
			notiManager.cancel(V3M_PLUS_AV_STATUS_BAR_ID);
			
			notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = pendingIntent;
			
			notification.setLatestEventInfo(inContext, contentTitle,
					inMessage, pendingIntent);

			/* add the notification to the notification manager */
			notiManager.notify(V3M_PLUS_AV_STATUS_BAR_ID, notification);
			// From here on, NORMAL requests are ignored until the AV case of
			// hideNotificationOnStatusBar resets this field.
			mNotificationStatus = UTCommonValue.NOTIFICATION_ID_AV;
			
			break;
		}
		// Any other option value posts nothing and leaves the state unchanged.
		default:
			break;
		}
	}

	/*
	 * Cancel notification which exists now @param: 상태바에 표시된 Notification 제거
	 */
	public static void hideNotificationOnStatusBar(final Context inContext, final int inOption) {

		NotificationManager notiManager = (NotificationManager) inContext.getSystemService(Context.NOTIFICATION_SERVICE);

		switch(inOption) {
		
		case UTCommonValue.NOTIFICATION_ID_NORMAL : {
			// 현재 Notify 상태가 AV가 아닌경우에 Normal Notify를 삭제하도록 함
			if (UTCommonValue.NOTIFICATION_ID_NORMAL == mNotificationStatus)
			{
				// While AV is showing, the shared id holds the warning, so nothing is cancelled
				// and the field stays AV.
				notiManager.cancel(V3M_PLUS_AV_STATUS_BAR_ID);
			}
			break;
		}
		
		case UTCommonValue.NOTIFICATION_ID_AV : {
			// 현재 Notify에 AV Notify가 나온경우에만 AV Notify를 삭제하도록 함
			if (UTCommonValue.NOTIFICATION_ID_NORMAL != mNotificationStatus)				{
				// Asks, by the canonical class name of V3MPMainService, whether the main service
				// is running. The answer is taken before the notification is cancelled.
				boolean isMainRunning = ServiceUtil.isServiceRunning(inContext, V3MPMainService.class.getCanonicalName());
				notiManager.cancel(V3M_PLUS_AV_STATUS_BAR_ID);
				// This reset must come before the call below: showNotificationOnStatusBar returns
				// early while the field is still AV, so otherwise the normal notification would
				// never be re-posted.
				mNotificationStatus = UTCommonValue.NOTIFICATION_ID_NORMAL;

				// Main 서비스가 alive면 display a notification on the status bar
				if(isMainRunning == true)
				{
					// The restored notification uses the same SPLS_DES01 text that
					// getStartNotification uses as its ticker.
					CharSequence tickerText = inContext.getResources().getString(R.string.SPLS_DES01);
					showNotificationOnStatusBar (inContext, 
							UTCommonValue.NOTIFICATION_ID_NORMAL, 
							tickerText.toString(), null);
				}
			}
			
			break;
		}
		// Other option values cancel nothing and leave the state unchanged.
		default:
			break;
		}
	}

}
