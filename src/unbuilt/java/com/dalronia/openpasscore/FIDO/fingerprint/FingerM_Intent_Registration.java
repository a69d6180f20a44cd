/*
 * Receives fingerprint results for a registration screen and forwards them to the context. The
 * context must be a FingerMRegFidoActivity, because every callback path casts it. startAuth begins
 * one scan, and the framework then calls back here: help and a non-matching finger update the
 * status text, an error calls onPurchaseFailed, and a success updates the status and then calls
 * onPurchased.
 */
package com.dalronia.openpasscore.FIDO.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import com.dalronia.openpasscore.FIDO.FingerMRegFidoActivity;
import com.dalronia.openpasscore.R;

import androidx.annotation.RequiresApi;

@RequiresApi(23)
public class FingerM_Intent_Registration extends FingerprintManager.AuthenticationCallback {
    private Context context;

    public FingerM_Intent_Registration(Context context){
        this.context = context;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject){
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Returns without scanning or any callback when USE_FINGERPRINT is not granted. The
        // CancellationSignal is local and not kept, so this class offers no way to cancel the
        // scan.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED){
            return;
        }

        manager.authenticate(cryptoObject,cancellationSignal,0,this,null);
    }

    private void update(String s){
        ((FingerMRegFidoActivity)context).setStatusComment(s);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        ((FingerMRegFidoActivity)context).onPurchaseFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Concatenating with "" turns the CharSequence into a String, so a null help text shows as
        // "null".
        update( "" + helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        update(context.getString(R.string.auth_biometric_not_match));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        update(context.getString(R.string.fingerprint_success));
        ((FingerMRegFidoActivity)context).onPurchased();
    }
}
