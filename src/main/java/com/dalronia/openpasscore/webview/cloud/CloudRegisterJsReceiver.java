/*
 * Receives calls from the cloud registration web page and passes them to callbacks installed by
 * the setters or to the hosting activity. Each setter also replaces the one shared canceller, so
 * cancel() runs the canceller from the latest setter. The matching setter must be called before
 * the page calls agree, submitUserInfo, goMo1 or sendSms, because their handlers are null until
 * then.
 */
package com.dalronia.openpasscore.webview.cloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.dalronia.openpasscore.application.activity.ActivityBase;
import com.dalronia.openpasscore.cloud.MoTransactionHelper;
import com.dalronia.openpasscore.util.Util;
import com.seltavel.cloud.Client;

import java.util.Date;
import java.util.function.BiConsumer;

public class CloudRegisterJsReceiver {

	private final ActivityBase activity;
	private BiConsumer<String, String> eulaProcessor;
	private Client.UserInfoAcceptor userInfoProcessor;
	private Runnable canceller;
	private MoTransactionHelper moHelper;

	public CloudRegisterJsReceiver( ActivityBase activity ) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void agree() {

		// BiConsumer from java.util.function exists only from API 24 (N), so on older devices the
		// agreement is silently ignored.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			return;
		}

		eulaProcessor.accept("1.1", "1.1");
	}

	@JavascriptInterface
	public void agree(String memEulaVer, String privEulaVer) {

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			return;
		}

		eulaProcessor.accept(memEulaVer, privEulaVer);
	}

	@JavascriptInterface
	public void cancel()
	{
		// The installed canceller runs first. The activity then cancels registration, even when no
		// canceller was set.
		if (null != canceller) {
			canceller.run();
		}
		activity.cancelCloudRegistration();
	}

	@JavascriptInterface
	public void goMo1()
	{
		moHelper.fallback();
	}

	@JavascriptInterface
	public void submitUserInfo(String yyyyMMdd, String userName, String phoneNumber) {

		// The birth date arrives as an eight-digit yyyyMMdd string such as 19900131 and is parsed
		// to a Date before it is passed on.
		Date date = Util.convertStringToDate(yyyyMMdd, "yyyyMMdd");
		userInfoProcessor.consume(userName, phoneNumber, date, true);
	}

	@JavascriptInterface
	public void proceedToUserAgreement() {

		activity.proceedToUserAgreement();
	}

	@JavascriptInterface
	public void sendSms()
	{
		// Opens a messaging app with the helper's feedback number as recipient and a body holding
		// its auth code.
		Intent sendIntent = new Intent("android.intent.action.VIEW")
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setData(Uri.parse("smsto:"))
				.setType("vnd.android-dir/mms-sms")
				.putExtra("address", moHelper.getFeedbackNumber())
				.putExtra("sms_body", String.format("클라우드 인증: 인증문자 보내기\n[%s]\n이전단계로 돌아가 주세요", moHelper.getAuthCode()));
		activity.startActivity( sendIntent );
	}

	public void setEulaProcessor(BiConsumer<String, String> eulaProcessor, Runnable canceller) {
		this.eulaProcessor = eulaProcessor;
		this.canceller = canceller;
	}

	public void setUserInfoProcessor(Client.UserInfoAcceptor userInfoProcessor, Runnable canceller) {
		this.userInfoProcessor = userInfoProcessor;
		this.canceller = canceller;
	}

	public void setPhoneAuthProcessor(MoTransactionHelper moHelper, Runnable canceller) {
		this.moHelper = moHelper;
		this.canceller = canceller;
	}
}
