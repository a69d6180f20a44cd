package com.dalronia.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zenvotro.cert.ca.ProtectedData;
import com.zenvotro.cert.ca.SecureData;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Biometric unlock of a cloud certificate: the certificate's PIN is kept encrypted under a key of
 * the Android key store that only opens after a biometric check; getBioCloud asks for the
 * fingerprint/face, opens the PIN and hands it to the callback as protected data.
 * Errors of the set-up are kept in getBioErrorCode() (0 = ready).
 */
public class Bio {

    /**
     * The codes reported by getBioErrorCode and Callback.onAuthenticationError; getBioCloud passes
     * them in the same argument as BiometricPrompt's own error codes.
     */
    public enum ERRORCODE {
        ERROR_NO_HARDWARE(3001),
        ERROR_NO_ENROLLED_FINGERPRINT(3002),
        ERROR_KEYSTORE_LOADING(3003),
        ERROR_KEYSTORE_LOADING_CERTIFICATE(3004),
        ERROR_KEYSTORE_LOADING_IO(3005),
        ERROR_KEYSTORE_LOADING_NO_SUCH_PROVIDER(3006),
        ERROR_KEYSTORE_LOADING_INVALID_ALGORITHM(3007),
        ERROR_KEYSTORE_LOADING_NO_SUCH_PADDING(3008),
        ERROR_KEYSTORE_LOADING_INVALID_KEY(3009);

        private final int errorCode;

        ERRORCODE(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /** What the unlocked PIN is used for. */
    public enum OPERATION {
        KOSCOMCMSSIGN
    }

    public interface Callback {
        void onAuthenticationSucceeded(OPERATION operation, int index, ProtectedData result);

        void onAuthenticationError(int result, CharSequence msg);

        void onAuthenticationFailed();
    }

    /** Key store alias of the key that wraps the PINs; preferences with "<id>.pin" / "<id>.iv". */
    public static final String KEY_ALIAS = "openpass_cloud_bio";
    private static final String PREFS = "cloud_bio";

    private final FragmentActivity activity;
    private final KSCertificateManagerExt mgr;
    private Callback callback;
    private int bioErrorCode = 0;
    /**
     * Null exactly when the constructor ran into an error, in which case getBioErrorCode is
     * non-zero.
     */
    private Key key;

    public Bio(FragmentActivity activity, KSCertificateManagerExt mgr) {
        this.activity = activity;
        this.mgr = mgr;
        // Checks the same authenticator class the prompt asks for later; a prompt bound to a
        // crypto object needs strong biometrics.
        int can = BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // A device with no enrolled biometric gets its own code; every other failure (no hardware,
        // unavailable, update needed) is reported as ERROR_NO_HARDWARE.
        if (can == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            bioErrorCode = ERRORCODE.ERROR_NO_ENROLLED_FINGERPRINT.getErrorCode();
            // After either error the key store is not opened and key stays null.
            return;
        }
        if (can != BiometricManager.BIOMETRIC_SUCCESS) {
            bioErrorCode = ERRORCODE.ERROR_NO_HARDWARE.getErrorCode();
            return;
        }
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store must be loaded before use and takes no stream or password.
            ks.load(null);
            // The key is not created here; if nothing is found under KEY_ALIAS, the result is
            // ERROR_KEYSTORE_LOADING_INVALID_KEY.
            key = ks.getKey(KEY_ALIAS, null);
            if (key == null) {
                bioErrorCode = ERRORCODE.ERROR_KEYSTORE_LOADING_INVALID_KEY.getErrorCode();
            }
        } catch (CertificateException e) {
            bioErrorCode = ERRORCODE.ERROR_KEYSTORE_LOADING_CERTIFICATE.getErrorCode();
        } catch (IOException e) {
            bioErrorCode = ERRORCODE.ERROR_KEYSTORE_LOADING_IO.getErrorCode();
        } catch (NoSuchAlgorithmException e) {
            bioErrorCode = ERRORCODE.ERROR_KEYSTORE_LOADING_INVALID_ALGORITHM.getErrorCode();
        } catch (KeyStoreException | java.security.UnrecoverableKeyException e) {
            bioErrorCode = ERRORCODE.ERROR_KEYSTORE_LOADING.getErrorCode();
        }
    }

    public int getBioErrorCode() {
        return bioErrorCode;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Asks for the biometric check and opens the PIN kept for the cloud certificate. */
    public void getBioCloud(String certificateId, OPERATION operation) {
        // This is the same preferences file BioSharedPreferences reads: the flag is under the bare
        // id, and the Base64 PIN and IV are under "<id>.pin" and "<id>.iv".
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String pin = prefs.getString(certificateId + ".pin", null);
        String iv = prefs.getString(certificateId + ".iv", null);
        // PIN, IV and flag must all be present; otherwise the prompt is never shown.
        if (pin == null || iv == null || !BioSharedPreferences.getInstance().hasBio(certificateId)) {
            callback.onAuthenticationError(ERRORCODE.ERROR_KEYSTORE_LOADING_INVALID_KEY.getErrorCode(), "no biometric unlock for this certificate");
            return;
        }
        final Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // GCM needs the IV saved at encryption, and the 128-bit tag length must match the one
            // used then.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)));
        } catch (NoSuchPaddingException e) {
            callback.onAuthenticationError(ERRORCODE.ERROR_KEYSTORE_LOADING_NO_SUCH_PADDING.getErrorCode(), e.toString());
            return;
        } catch (NoSuchAlgorithmException e) {
            callback.onAuthenticationError(ERRORCODE.ERROR_KEYSTORE_LOADING_INVALID_ALGORITHM.getErrorCode(), e.toString());
            return;
        } catch (InvalidKeyException | java.security.InvalidAlgorithmParameterException e) {
            callback.onAuthenticationError(ERRORCODE.ERROR_KEYSTORE_LOADING_INVALID_KEY.getErrorCode(), e.toString());
            return;
        }
        // The callbacks below run on the main thread through the activity's main executor.
        BiometricPrompt prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        try {
                            // The cipher comes back from the prompt's CryptoObject, unlocked by
                            // the biometric check; a changed ciphertext or IV fails the tag check
                            // here and is reported as ERROR_KEYSTORE_LOADING_INVALID_KEY.
                            byte[] plain = result.getCryptoObject().getCipher().doFinal(Base64.decode(pin, Base64.NO_WRAP));
                            SecureData data = new SecureData(plain);
                            // Wipes the plain PIN right after the SecureData is built from it.
                            java.util.Arrays.fill(plain, (byte) 0);
                            // index is always 0 on this path.
                            callback.onAuthenticationSucceeded(operation, 0, data);
                        } catch (Exception e) {
                            callback.onAuthenticationError(ERRORCODE.ERROR_KEYSTORE_LOADING_INVALID_KEY.getErrorCode(), e.toString());
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // Cancel, lock-out and other prompt errors are passed on with
                        // BiometricPrompt's own codes.
                        callback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // One unrecognised attempt; the prompt stays open, so this can come
                        // several times before a success or an error.
                        callback.onAuthenticationFailed();
                    }
                });
        // Negative button text is required because device credentials are not among the allowed
        // authenticators.
        prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("OpenPass")
                        .setNegativeButtonText("Cancel")
                        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                        .build(),
                new BiometricPrompt.CryptoObject(cipher));
    }
}
