/*
 * Client delegate that answers each of its three callbacks (conditions of use, user info and phone
 * number proof) by running one stored callback. It ignores every argument and never calls the
 * acceptor or the runnables itself.
 */
package com.dalronia.openpasscore.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalronia.openpasscore.common.SKCallback;
import com.seltavel.cloud.AcknowledgeConditionsOfUseReason;
import com.seltavel.cloud.AcquiredUserInfo;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.PhoneNumberProofTransaction;

import java.util.function.BiConsumer;

public class EventNotifyDelgate implements Client.Delegate {

	private final SKCallback.EmptyCallback callback;

	/**
	 * One callback serves all three events, so it cannot tell which one fired.
	 */
	public EventNotifyDelgate(SKCallback.EmptyCallback callback) {
		this.callback = callback;
	}

	@Override
	public void acknowledgeConditionsOfUse(
			@Nullable AcquiredUserInfo userInfo,
			AcknowledgeConditionsOfUseReason reason,
			@NonNull BiConsumer<String, String> agreeToConditionsOfUse,
			@NonNull Runnable runnable) {
		callback.onResult();
	}

	@Override
	public void acquireUserInfo(@NonNull Client.UserInfoAcceptor acceptor, @NonNull Runnable runnable) {
		callback.onResult();
	}

	@Override
	public void onPhoneNumberProofTransactionStart(
			@NonNull PhoneNumberProofTransaction transaction,
			@NonNull Runnable complete) {
		callback.onResult();
	}

}
