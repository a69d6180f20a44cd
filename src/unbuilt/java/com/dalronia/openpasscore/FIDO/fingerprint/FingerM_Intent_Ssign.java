/*
 * Receives fingerprint results for a signing screen and forwards them to the context. The context
 * must be a FingerSsignFidoActivity, because the status and result calls cast it. Unlike the
 * registration callback, a non-matching finger calls onPurchaseFailed, while framework errors are
 * ignored.
 */
package com.dalronia.openpasscore.FIDO.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import com.dalronia.openpasscore.FIDO.FingerSsignFidoActivity;
import com.dalronia.openpasscore.R;

import androidx.annotation.RequiresApi;

@RequiresApi(23)
public class FingerM_Intent_Ssign extends FingerprintManager.AuthenticationCallback {
	private Context context;
	public FingerM_Intent_Ssign(Context context){
		this.context = context;
	}
	public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject){
		CancellationSignal cancellationSignal = new CancellationSignal();
		// This is the same permission check as in registration: without USE_FINGERPRINT it returns
		// silently, and the local CancellationSignal is not kept.
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED){
			return;
		}

		manager.authenticate(cryptoObject,cancellationSignal,0,this,null);
	}

    private void update(String s){
		((FingerSsignFidoActivity)context).setStatusComment(s);

    }
    /**
     * The body is empty, so an error ends the scan without a status update or any call into the
     * activity.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        update( "" + helpString);
    }

    @Override
    public void onAuthenticationFailed() {
		((FingerSsignFidoActivity)context).onPurchaseFailed();
        // onPurchaseFailed has already run before this status text is set, so the activity learns
        // of the failure first.
        update( context.getString(R.string.auth_biometric_not_match));
	}

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        update( context.getString(R.string.fingerprint_success));
		((FingerSsignFidoActivity)context).onPurchased();
    }
}
