/*
 * Creates, reads and deletes a biometric-protected RSA signing key in the Android Keystore and
 * drives a BiometricPrompt that unlocks it. genKeyPairInKeystore makes the key pair under an alias
 * and returns the public modulus and exponent as raw bytes through getRawRSAPubKey. Later,
 * genLocalAttestation passes the alias to authenticate, which checks device support, prepares a
 * Signature over the private key and shows the prompt; on success the callback signs a fixed
 * message. Outcomes of authentication reach the caller through callbacks carrying numeric codes.
 * The prompt is kept in a field so stop can cancel one that is still showing.
 */
package com.dalronia.openpasscore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.webview.JavaScriptApi;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.concurrent.Executor;

public class BiometricHelper {

    private final String TAG = "BiometricHelper";

    private final Context context;
    private final BiometricManager manager;

    /**
     * Holds the prompt most recently shown by authenticate so that stop can cancel it; null before
     * the first prompt and after stop.
     */
    private BiometricPrompt prompt;
    /**
     * Set to the main-thread executor on each authenticate call, so prompt callbacks run on the
     * main thread.
     */
    private Executor executor;

    public BiometricHelper(Context context) {
        this.context = context;
        manager = BiometricManager.from(context);
    }

    /**
     * Returns the private key stored under alias, or null when the keystore cannot be opened or
     * read, or when there is no key entry for that alias (getKey returns null).
     */
    private PrivateKey getPriKeyInKeyStore(String alias) {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException ke) {
            LogUtil.e(TAG, "KeyStore.getInstance : " + ke.getMessage());
            return null;
        }
        LogUtil.i(TAG, "KeyStore.getInstance : SUCCESS");

        if (keyStore != null) {
            try {
                // The Android Keystore must be loaded, with a null parameter, before any entry can
                // be read.
                keyStore.load(null);
            } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
                LogUtil.e(TAG, "KeyStore.load : " + e.getMessage());
                e.printStackTrace();
                return null;
            }

            PrivateKey key = null;
            try {
                key = (PrivateKey) keyStore.getKey(alias, null);
            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
                LogUtil.e(TAG, "KeyStore.getKey : " + e.getMessage());
                e.printStackTrace();
                return null;
            }
            LogUtil.i(TAG, "KeyStore.load/KeyStore.getKey : SUCCESS");
            return key;
        }

        LogUtil.e(TAG, "KeyStore is null");
        return null;
    }

    /**
     * Reads the public half of the key pair from the certificate stored with the alias entry;
     * returns null when there is no certificate or the keystore cannot be opened.
     */
    private PublicKey getPubKeyInKeyStore(String alias) {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException ks) {
            LogUtil.d(TAG, "KeyStore.getInstance : " + ks.getMessage());
            return null;
        }
        LogUtil.d(TAG, "KeyStore.getInstance : SUCCESS");

        if (keyStore != null) {
            try {
                keyStore.load(null);
            } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
                LogUtil.d(TAG, "KeyStore.load : " + e.getMessage());
                return null;
            }

            PublicKey publicKey = null;
            try {
                java.security.cert.Certificate certificate = keyStore.getCertificate(alias);
                if (certificate == null) {
                    LogUtil.d(TAG, "KeyStore.getCertificate : no entry for alias");
                    return null;
                }
                publicKey = certificate.getPublicKey();
            } catch (KeyStoreException e) {
                LogUtil.d(TAG, "KeyStore.getCertificate.getPublicKey : " + e.getMessage());

                return null;
            }
            LogUtil.d(TAG, "SUCCESS to get RSA PUBLICKEY");
            return publicKey;
        }

        LogUtil.d(TAG, "KeyStore is null");
        return null;
    }

    /**
     * Builds a SHA256withRSA Signature already initialised with the alias private key. Because the
     * key is generated with user authentication required, this Signature can only produce a
     * signature after a BiometricPrompt that carries it as its CryptoObject succeeds.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private Signature getSignInit(String alias) {
        LogUtil.d(TAG, "alias : " + alias);

        PrivateKey key = getPriKeyInKeyStore(alias);
        if (key != null) {
            Signature signature;
            try {
                signature = Signature.getInstance("SHA256withRSA");
            } catch (NoSuchAlgorithmException e) {
                LogUtil.d(TAG, "Signature.getInstance : " + e.getMessage());
                return null;
            }
            LogUtil.d(TAG, "Signature.getInstance : SUCCESS");

            try {
                signature.initSign(key);
            } catch (InvalidKeyException e) {
                LogUtil.d(TAG, "Signature.initSign : " + e.getMessage());
                return null;
            }
            LogUtil.d(TAG, "Signature.initSign : SUCCESS");
            return signature;
        }

        LogUtil.d(TAG, "PrivateKey is null");
        return null;
    }

    /**
     * Shows the biometric prompt bound to the alias key, reporting early failures through the same
     * callback the prompt would use. The context must be a FragmentActivity because it is cast to
     * one when the prompt is built.
     */
    @SuppressLint("WrongConstant")
    public void authenticate(@NonNull String alias, BiometricPrompt.AuthenticationCallback authenticationCallback) {
        int authResult = canAuthenticate();
        // Only the three mapped failure codes stop here. Any other value, including 0 for success
        // and the -1 catch-all, goes on to the prompt.
        switch (authResult) {
            case 1302:
                authenticationCallback.onAuthenticationError(authResult, StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_SUPPORTED));
                return;

            case 1303:
                authenticationCallback.onAuthenticationError(authResult, StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_REGISTERED));
                return;

            case 1304:
                authenticationCallback.onAuthenticationError(authResult, StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_ERROR));
                return;
        }

        executor = ContextCompat.getMainExecutor(context);

        // The key is looked up before the prompt is built, so a missing or unusable key is
        // reported with code 1113 without showing any UI.
        Signature signature = getSignInit(alias);
        if (signature == null) {
            authenticationCallback.onAuthenticationError(1113, StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_KEYINFO_NOT_FOUND));
            return;
        }

        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(StringUtil.getString(R.string.authenticate))
                .setNegativeButtonText(StringUtil.getString(R.string.cancel))
                .build();

        // The prompt is created and started on the UI thread of the global activity, whatever
        // thread calls authenticate.
        Global.getInstance().getActivity().runOnUiThread(() -> {
            prompt = new BiometricPrompt((FragmentActivity) context, executor, authenticationCallback);
            prompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(signature));
        });
    }

    /**
     * Removes the alias entry. Every failure is only logged and never reaches the caller.
     */
    public void delEntryInKeyStore(String alias) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(alias);
        } catch (KeyStoreException e) {
            LogUtil.e(TAG, "KeyStore.getInstance/deleteEntry : " + e.getMessage());
            e.printStackTrace();
        } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
            LogUtil.e(TAG, "KeyStore.load : " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.e(TAG, "Unexpected : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Generates a 2048-bit RSA key pair in the Android Keystore under alias, usable only for
     * SHA-256 PKCS#1 signing after user authentication. Returns the raw public key bytes from
     * getRawRSAPubKey, or null on any failure.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public byte[] genKeyPairInKeystore(String alias) {
        try {
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator
                    .getInstance("RSA", "AndroidKeyStore");

            // purpose 4 = sign
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, 4)
                    .setDigests("SHA-256")
                    .setKeySize(2048)
                    .setSignaturePaddings("PKCS1")
                    .setUserAuthenticationRequired(true);
            // The builder is assembled first so this version-dependent setter can be applied
            // before build.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On N and later, enrolling a new biometric invalidates the key. Before N this
                // setter does not exist and the platform default applies.
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            keyPairGenerator.initialize(builder.build());

            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            if (keyPair == null) {
                LogUtil.e(TAG, "KeyPairGenerator.generateKeyPair : FAIL");
                return null;
            }

            // If the new public key cannot be turned into raw bytes, the entry is deleted so that
            // no key remains which the caller has no public half for.
            byte[] localPublicKey = getRawRSAPubKey(alias);
            if (localPublicKey == null) {
                LogUtil.i(TAG, "getRawRSAPubKey : FAIL");
                delEntryInKeyStore(alias);
                return null;
            }
            return localPublicKey;

        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            LogUtil.e(TAG, "KeyPairGenerator.getInstance : " + e.getMessage());
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            LogUtil.d(TAG, "KeyPairGenerator.initialize : " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.e(TAG, "Unexpected : " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the biometric prompt for the certificate's keystore alias and, on success, returns a
     * signature made with that key. Without a certificate or alias, the callback gets 1100 and no
     * prompt is shown.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public void genLocalAttestation(TotalCert tCert, CertManager.CallbackBytes callback) {
        if (tCert != null && tCert.getKeystoreAliasName() != null) {
            BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    String errorString = errString.toString();

                    // Maps BiometricPrompt error codes to this module's result codes: timeout and
                    // both lockouts give 1502, the cancel cases give 1600, and everything else
                    // gives 1501.
                    int errorResult = 1501;
                    switch (errorCode) {
                        case BiometricPrompt.ERROR_TIMEOUT:
                        case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                            errorResult = 1502;
                            break;

                        case BiometricPrompt.ERROR_CANCELED:
                        case BiometricPrompt.ERROR_USER_CANCELED:
                            errorResult = 1600;
                            break;

                        case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                            errorResult = 1600;
                            // A cancel-button message shorter than five characters is swapped for
                            // the standard cancelled message; a longer one is passed through
                            // unchanged.
                            if (errString.length() < 5) {
                                errorString = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_CANCELLED);
                            }
                            break;

                        case BiometricPrompt.ERROR_LOCKOUT:
                            // On a temporary lockout, the certificate records last auth type 11
                            // when its year type is 1 and 12 otherwise, before the error is
                            // reported.
                            if (tCert.getCertYearType() == 1) {
                                tCert.setLastAuthType(11);
                            } else {
                                tCert.setLastAuthType(12);
                            }
                            errorResult = 1502;
                            break;

                        default:
                            errorResult = 1501;
                            break;
                    }
                    callback.onResult(errorResult, errorString);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    LogUtil.d(TAG, "onAuthenticationFailed");
                    callback.onResult(1501, StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_MATCH));
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // The loading indicator is shown before signing, and it stays up while the
                    // result is produced.
                    JavaScriptApi.showLoading();

                    BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
                    try {
                        Signature signature = cryptoObject.getSignature();
                        // Signs the fixed bytes of "FingerPrint" with the key the prompt has just
                        // unlocked. The signature is returned as the single element of the byte
                        // array array, with code 0.
                        signature.update("FingerPrint".getBytes());

                        byte[] sign = signature.sign();

                        callback.onResult(0, "성공", new byte[][]{sign});

                    } catch (SignatureException e) {
                        LogUtil.e(TAG, "Signature.update(SignatureException) : " + e.getMessage());
                        e.printStackTrace();
                        callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_ERROR));
                        return;

                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString());
                        callback.onResult(-1, String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SIGN_FAILED_WITH_DESC), e.getMessage()));
                        return;
                    }
                }
            };

            authenticate(tCert.getKeystoreAliasName(), authenticationCallback);

        } else {
            callback.onResult(1100, StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_KEYINFO_NOT_FOUND));
        }
    }

    /**
     * Extracts the raw modulus and exponent from the X.509 DER encoding of the alias public key by
     * reading fixed offsets from the end of the encoding. Returns null when there is no key or
     * when the bytes do not match the expected layout.
     */
    public byte[] getRawRSAPubKey(@NonNull String alias) {
        PublicKey pubFromKeyStore = getPubKeyInKeyStore(alias);
        if (pubFromKeyStore == null) {
            return null;
        }
        byte[] pubByteArray = pubFromKeyStore.getEncoded(); // ASN.1 DER format

        byte[] expectedExponentPart = new byte[] { 0x02, 0x03, 0x01, 0x00, 0x01 }; // INTEGER tag, length 3, exponent 65537
        int expecetdExponentPartLength = expectedExponentPart.length;
        final int RSA_MOD_LENGTH = 256; // 모든 Key의 Modulus 크기는 다 다름. 1024/2048/4096 몇인지 확인해야함

        // The encoding must end with the exponent INTEGER for 65537, five bytes in all; otherwise
        // null is returned.
        byte[] exponentPartByteArray = Arrays.copyOfRange(pubByteArray, pubByteArray.length - expecetdExponentPartLength, pubByteArray.length);
        if (Arrays.equals(expectedExponentPart, exponentPartByteArray)) {
            // The result holds 256 modulus bytes followed by the 3 exponent value bytes, 259 bytes
            // in total.
            byte[] rawPubKey = new byte[RSA_MOD_LENGTH + expecetdExponentPartLength - 2];
            // The modulus is taken as the 256 bytes just before the exponent. For a 294-byte
            // encoding, modStartIdx = 294 - 5 - 256 = 33.
            int modStartIdx = pubByteArray.length - expecetdExponentPartLength - RSA_MOD_LENGTH;

            System.arraycopy(pubByteArray, modStartIdx, rawPubKey, 0, RSA_MOD_LENGTH);
            System.arraycopy(expectedExponentPart, 2, rawPubKey, RSA_MOD_LENGTH, expecetdExponentPartLength - 2); // exponent value without tag and length
            // Accepts the layout when the five bytes just before the modulus are the INTEGER
            // header 02 82 01 01 00. In that header, length 0x0101 = 257 covers a leading zero
            // byte plus the 256 modulus bytes. In the 294-byte example, these are bytes 28 to 32.
            if (pubByteArray[modStartIdx - expecetdExponentPartLength] == 0x02 && pubByteArray[modStartIdx - expecetdExponentPartLength + 1] == (byte) 0x82 && pubByteArray[modStartIdx - expecetdExponentPartLength + 2] == 0x01 && pubByteArray[modStartIdx - expecetdExponentPartLength + 3] == 0x01 && pubByteArray[modStartIdx - expecetdExponentPartLength + 4] == 0x00) { // 2048bit
                return rawPubKey;

            } else if (pubByteArray[modStartIdx - expecetdExponentPartLength + 1] == 0x02 && pubByteArray[modStartIdx - expecetdExponentPartLength + 2] == (byte) 0x82 && pubByteArray[modStartIdx - expecetdExponentPartLength + 3] == 0x10 && pubByteArray[modStartIdx - expecetdExponentPartLength + 4] == 0x00) {
                return rawPubKey;

            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Cancels a prompt that is showing and drops the reference, so a second call does nothing.
     */
    public void stop() {
        if (prompt != null) {
            prompt.cancelAuthentication();
            prompt = null;
        }
    }

    /**
     * Translates BiometricManager status into this module's codes: 0 for ready, 1302 for no
     * hardware, 1303 for nothing enrolled, 1304 for hardware unavailable, and -1 for any other
     * status.
     */
    public int canAuthenticate() {
        switch (manager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return 0;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return 1304;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return 1303;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return 1302;

            default:
                return -1;
        }
    }

    /**
     * Reduces canAuthenticate to a support flag: -1 for no hardware, 0 for nothing enrolled, -2
     * for hardware unavailable, and 1 otherwise. The 1 case includes both success and the -1
     * catch-all.
     */
    public int isBioSupported() {
        int res;
        switch (canAuthenticate()) {
            case 1302: res = -1;
                break;
            case 1303: res = 0;
                break;
            case 1304: res = -2;
                break;
            default: res = 1;
        }
        return res;
    }
}
