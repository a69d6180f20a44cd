/*
 * Handles push callbacks through the GCM base intent service. onMessage passes a message on only
 * when common.AuthManager reports the device as registered or registering, the sender is SENDER_ID
 * and the carrier check allows it. It then stores any session key and, when TIME and DATA are both
 * present, updates the time difference and starts SAService. Registration changes and errors are
 * handed to PushMessageHandler.
 */
package com.telsarix.v3mobileplus;

import android.content.Context;
import android.content.Intent;

import com.telsarix.usim.interfaces.AuthJOB;
import com.telsarix.v3mobileplus.smartauth.SAService;
import com.google.android.gcm.GCMBaseIntentService;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.n2.PushMessageHandler;

import common.AuthManager;
import common.SessionState;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final String SENDER_ID =
			"YOUR_GCM_SENDER_ID";

	public GCMIntentService()
	{
		super(SENDER_ID);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		// SERVICE_NOT_AVAILABLE goes to onError and returns false, which tells the GCM library to
		// stop retrying; other errors keep the base class behavior.
		if(errorId.equals("SERVICE_NOT_AVAILABLE"))
		{
			// handle gcm error
			onError(context, errorId);

			return false;
		}
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		PushMessageHandler.resendAgreementIfNeeded(context, errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{

		AuthManager authMgr = AuthManager.getInstance();

		// check registration status
		int checkRegi = authMgr.checkRegistered(context, AuthJOB.REG_NONE.getJobId());
		// Only REG_OK (1) or REG_ING (5) go on; REG_NONE is passed to checkRegistered as an
		// argument.
		if(checkRegi != AuthJOB.REG_OK.getJobId() && checkRegi != AuthJOB.REG_ING.getJobId())
		{
			return;
		}

		String from = intent.getStringExtra("from");

		// A message without "from", or from any other sender, is dropped before its extras are
		// read.
		if((from == null) || !from.equals(SENDER_ID))
		{
			return;
		}

		String skey = intent.getStringExtra("SKEY");
		String time = intent.getStringExtra("TIME");
		String data = intent.getStringExtra("DATA");
		String timeDiff = intent.getStringExtra("TIME_DIFF");


		if(isCarrierAllowed())
		{
			// The session key is stored on its own, even when the message has no TIME and DATA.
			if (skey != null && !skey.equals(""))
			{
				authMgr.storeSessionKey(getApplicationContext(), skey);
			}

			if (time != null && data != null && !time.equals("") && !data.equals(""))
			{
				// TIME_DIFF is not checked and may be null here.
				authMgr.updateTimeDiff(getApplicationContext(), timeDiff);

				Intent authIntent = new Intent(getApplicationContext(), SAService.class);
				// SAService receives the type 1001 plus the raw time and data under these extra
				// keys.
				authIntent.putExtra("extra_type", 1001);
				authIntent.putExtra("extra_time", time);
				authIntent.putExtra("extra_data", data);

				getApplicationContext().startService(authIntent);

			}
		}
	}

	/**
	 * Returns false when restrict mode is on and the carrier code is one of the listed codes.
	 */
	private boolean isCarrierAllowed()
	{
		// Blocks only when restrictMode is on and the code is listed; with restrictMode on and
		// resultCode 8104 it returns true, because 8104 is not in the list.
		boolean ableNetwork = true;

		int carrierCode = SessionState.resultCode;

		if((SessionState.restrictMode) && ((carrierCode == 7856) ||
				 (carrierCode == 8101) ||
				 (carrierCode == 8102) ||
				 (carrierCode == 8103) ||
				 (carrierCode == 8105) ||
				 (carrierCode == 8106) ||
				 (carrierCode == 8107) ||
				 (carrierCode == 8108) ||
				 (carrierCode == 8109) ||
				 (carrierCode == 8110) ||
				 (carrierCode == 8310) ||
				 (carrierCode == 8312) ||
				 (carrierCode == 8313) ||
				 (carrierCode == 8314)))
		{
			ableNetwork = false;
		}

		return ableNetwork;
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		// The new id goes straight to PushMessageHandler; nothing is stored here.
		PushMessageHandler.updateRegistrationId(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String arg1)
	{
		// The registration id becomes empty, and the push settings are sent with it.
		PushMessageHandler.updateRegistrationId(context, "");
	}

	/**
	 * Logs an error message.
	 *
	 * @param message The message to log
	 * @param t Throwable to log
	 */
	private void logError(String message, Throwable t) {
		Logger2.error(message, t);
	}

	private static void logMessage(String message, String t) {
	}
}
