/*
 * Drives a cloud certificate service from an Android app: it opens or resumes a server session,
 * registers users and devices after a phone-number proof, and imports, lists, decrypts, exports,
 * re-pins, unlocks and deletes certificate keys. Each public call wraps its error handler onto the
 * main thread, then goes through withSession, loadSession or runSession, which resolve a Session
 * and chain request builders whose send callbacks call the next step. Key operations sign a server
 * challenge with the session key and report per-certificate results before the keys are delivered.
 * Session.current(), SessionStore, the encrypted certificate cache and the list info file are
 * shared state, and init must run first.
 */
package com.seltavel.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltavel.cloud.api.AcknowledgeConditionsRequest;
import com.seltavel.cloud.api.AutoConnectInfoRequest;
import com.seltavel.cloud.api.AutoConnectInfoResponse;
import com.seltavel.cloud.api.BillTrailRequest;
import com.seltavel.cloud.api.CertificateChallengeRequest;
import com.seltavel.cloud.api.CertificateChallengeResponse;
import com.seltavel.cloud.api.CertificateHistoryRequest;
import com.seltavel.cloud.api.CertificateHistoryResponse;
import com.seltavel.cloud.api.CertificateKey;
import com.seltavel.cloud.api.CertificateKeyItem;
import com.seltavel.cloud.api.CertificateKeyRequest;
import com.seltavel.cloud.api.CertificateKeyResponse;
import com.seltavel.cloud.api.CertificateListRequest;
import com.seltavel.cloud.api.CertificateListResponse;
import com.seltavel.cloud.api.CertificateSeedRequest;
import com.seltavel.cloud.api.CertificateSeedResponse;
import com.seltavel.cloud.api.ChangePinPrepareRequest;
import com.seltavel.cloud.api.ChangePinPrepareResponse;
import com.seltavel.cloud.api.ChangePinRequest;
import com.seltavel.cloud.api.ChangePinResponse;
import com.seltavel.cloud.api.ConnectHistoryRequest;
import com.seltavel.cloud.api.ConnectHistoryResponse;
import com.seltavel.cloud.api.ConnectRequest;
import com.seltavel.cloud.api.ConnectResponse;
import com.seltavel.cloud.api.DeleteAccountRequest;
import com.seltavel.cloud.api.DeleteAutoConnectRequest;
import com.seltavel.cloud.api.DeleteCertificateRequest;
import com.seltavel.cloud.api.DisconnectRequest;
import com.seltavel.cloud.api.EmptyResponse;
import com.seltavel.cloud.api.KeyResult;
import com.seltavel.cloud.api.KeyResultRequest;
import com.seltavel.cloud.api.KeyResultResponse;
import com.seltavel.cloud.api.MobileProofResponse;
import com.seltavel.cloud.api.PhoneProofResponse;
import com.seltavel.cloud.api.RegisterCertificateRequest;
import com.seltavel.cloud.api.RegisterCertificateResponse;
import com.seltavel.cloud.api.RegisterDeviceRequest;
import com.seltavel.cloud.api.RegisterDeviceResponse;
import com.seltavel.cloud.api.RegisterUserRequest;
import com.seltavel.cloud.api.RegisterUserResponse;
import com.seltavel.cloud.api.SecureSettingRequest;
import com.seltavel.cloud.api.SecureSettingResponse;
import com.seltavel.cloud.api.SessionMobileProofRequest;
import com.seltavel.cloud.api.SessionMobileProofStatusRequest;
import com.seltavel.cloud.api.SessionPhoneProofRequest;
import com.seltavel.cloud.api.SessionPhoneProofStatusRequest;
import com.seltavel.cloud.api.UnlockCertificateRequest;
import com.seltavel.cloud.api.UpdateSecureSettingRequest;
import com.seltavel.cloud.api.UserHistoryRequest;
import com.seltavel.cloud.api.UserHistoryResponse;
import com.seltavel.cloud.api.UserInfoRequest;
import com.seltavel.cloud.api.UserInfoResponse;
import com.seltavel.cloud.api.UserMobileProofRequest;
import com.seltavel.cloud.api.UserMobileProofStatusRequest;
import com.seltavel.cloud.api.UserPhoneProofRequest;
import com.seltavel.cloud.api.UserPhoneProofStatusRequest;
import com.seltavel.cloud.core.Cloud;
import com.seltavel.cloud.core.Initializer;
import com.seltavel.cloud.core.Native;
import com.seltavel.cloud.json.JsonSerializer;
import com.seltavel.cloud.models.AutoConnectDevice;
import com.seltavel.cloud.models.Certificate;
import com.seltavel.cloud.models.CertificateHistory;
import com.seltavel.cloud.models.CertificateInfo;
import com.seltavel.cloud.models.ExportedCertificate;
import com.seltavel.cloud.models.PinFailCount;
import com.seltavel.cloud.models.UserHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.val;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Abstraction facility to Cloud NPKI service.
 *
 * Make sure to call <code>init()</code> before you can use the features.
 */
public class Client {
    /**
     * User-facing callbacks for consent, identity input and proof transactions. Steps that need
     * them return early when this is null, so such a flow stops without calling either handler.
     */
    public Delegate delegate = null;
    /**
     * Chooses between the Mobile and the phone variant of every proof request. init fills it from
     * Config only while it is still null, so a value set earlier through setPhoneNumberProofMethod
     * is kept.
     */
    public PhoneNumberProofMethod phoneNumberProofMethod = null;
    /**
     * Sent as extra connection info on every ConnectRequest built by runSession, loadSession and
     * connectWithUserInfo.
     */
    public String extraConnectionInfo = "";

    static {
        new SecureRandom();
    }

    /**
     * Delegate interface to interface to the user side.
     */
    public interface Delegate {
        /**
         * Asks the user to accept the conditions of use. The handler's two strings are the terms
         * and consent values later sent in AcknowledgeConditionsRequest or RegisterUserRequest.
         * acquiredUserInfo is null when a stored session is reconnecting. Calling cancelAction
         * ends the flow with a CancelException.
         */
        void acknowledgeConditionsOfUse(@Nullable AcquiredUserInfo acquiredUserInfo, AcknowledgeConditionsOfUseReason reason, @NonNull BiConsumer<String, String> acknowledgedHandler, @NonNull Runnable cancelAction);

        /**
         * Ask the user for a required user info for registration.
         * @param acceptor Consumer to receive user info input.
         * @param cancelAction Action to cancel acquire action.
         */
        void acquireUserInfo(@NonNull UserInfoAcceptor acceptor, @NonNull Runnable cancelAction);

        /**
         * Signals the start of phone number proof transaction.
         * @param transaction Phone number proof transaction.
         * @param cancelAction Action to cancel the phone number proof transaction.
         */
        void onPhoneNumberProofTransactionStart(@NonNull PhoneNumberProofTransaction transaction, @NonNull Runnable cancelAction);
    }

    /**
     * Interface for providing user info acceptor.
     */
    @FunctionalInterface
    public interface UserInfoAcceptor {
        /**
         * Method to receive consumed user info.
         * @param name User name
         * @param phoneNumber User phone number
         * @param birthDay User birth day
         * @param autoConnect Whether to register for auto-connection
         */
        void consume(@NonNull String name, @NonNull String phoneNumber, @NonNull Date birthDay, boolean autoConnect);
    }

    /**
     * Interface which handles importing of certificates.
     */
    @FunctionalInterface
    public interface CertificateImportHandler {
        /**
         * Handles the registered certificate.
         *
         * @param session Session used for the registration.
         * @param prepared Certificate object sent to server.
         * @param response Response received while registering the certificate.
         */
        void onImported(Session session, Certificate prepared, RegisterCertificateResponse response);
    }

    /**
     * Interface which handles changed keys.
     */
    @FunctionalInterface
    public interface KeyChangeHandler {
        /**
         * Handles the changed keys as a result of {@link Client#changePin(String[], byte[], byte[], Runnable, Consumer)}.
         *
         * @param session Session used for the change.
         * @param prepared List of changed certificate keys.
         * @param response Response of the pin change.
         */
        void onKeysChanged(Session session, List<CertificateKey> prepared, ChangePinResponse response);
    }

    /**
     * Only an auto-connect session contacts the server: it sends a DisconnectRequest, and on
     * success clears all local session data and posts completion. Any other session is cleared
     * locally on the main thread with no network call. withSession is called with join and
     * acknowledge both false, so it neither registers a new user nor asks for updated conditions.
     */
    public void disconnect(@NonNull Runnable completionHandler, @NonNull Consumer<Exception> errorHandler) {
        Consumer<Exception> excepthandler = wrapOnMainThread(errorHandler);
        if (Session.current().autoConnect) {
            // The local session is cleared only after the server confirms the disconnect; if the
            // request fails, the stored session and cache are left as they were.
            Consumer<EmptyResponse> onDisconnected = response -> resetThenRun(completionHandler, response);
            withSession(false, false, (session) -> {
                sendDisconnect(onDisconnected, excepthandler, session);
            }, excepthandler);
        } else {
            // clearAndRun runs inside this posted task, so the completion handler also runs on the
            // main thread.
            postOnMainThread(() -> clearAndRun(completionHandler));
        }
    }

    /**
     * Gets the binary of a cached certificate.
     *
     * @param certificateIds List of certificate IDs.
     * @return Certificate bytes of the cached certificate.
     * @throws NotCachedCertificateException Thrown when the certificate is not cached.
     */
    public byte[] getCachedCertBinary(@NonNull String[] certificateIds) throws NotCachedCertificateException {
        // Starts empty so that when no requested ID is cached with a seed, the length check below
        // throws NotCachedCertificateException.
        ExportedCertificate[] certificates = new ExportedCertificate[0];
        Class<CachedCertificate> cacheClass = CachedCertificate.class;
        Map<String, CachedCertificate> cache;
        // The class lock makes the lazy load happen once. The map is assigned before loading, so a
        // failed read, decrypt or parse leaves an empty map, and it is not reloaded while that map
        // stays in place.
        synchronized (cacheClass) {
            if (CachedCertificate.cache == null) {
                CachedCertificate.cache = new HashMap<>();
                File file = new File(Config.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates.json");
                // Each failure below logs and uses break load to leave this block, so the method
                // continues with whatever the map holds, which is nothing.
                load:
                if (file.exists() && file.length() > 0L) {
                    byte[] encrypted;
                    try (FileInputStream stream = new FileInputStream(file)) {
                        // The buffer is sized from the file length cast to int, and the whole file
                        // is read with a single read call.
                        encrypted = new byte[(int) file.length()];
                        stream.read(encrypted);
                    } catch (IOException exception) {
                        Log.d(cacheClass.getName(), "An error occurred while loading cached certificates.", exception);
                        break load;
                    }
                    byte[] decrypted;
                    try {
                        // CacheCrypto.getInstance depends on the instance that init creates, so
                        // init must have run before the cache is loaded.
                        decrypted = CacheCrypto.getInstance().decrypt(encrypted);
                    } catch (Exception exception) {
                        Log.d(cacheClass.getName(), "An error occurred while decrypting cached certificates.", exception);
                        break load;
                    }
                    JSONArray array;
                    try {
                        array = new JSONArray(new String(decrypted, StandardCharsets.UTF_8));
                    } catch (JSONException exception) {
                        Log.d(cacheClass.getName(), "An error occurred while loading cached certificates.", exception);
                        break load;
                    }
                    // Entries are indexed by id, so if two stored entries share an id, the one
                    // read later replaces the earlier one.
                    for (CachedCertificate cached : (CachedCertificate[]) new JsonSerializer().fromJson(array, cacheClass)) {
                        CachedCertificate.cache.put(cached.id, cached);
                    }
                } else {
                    Log.d(cacheClass.getName(), "Cached certificates does not exists.");
                }
            }
            // The reference is taken while the lock is held, and the lookups below use it after
            // the lock is released.
            cache = CachedCertificate.cache;
        }
        // Only entries with a non-null seed count. Each match replaces the array with a new
        // one-element array, so at most one certificate is kept: the last matching ID in request
        // order.
        for (String id : certificateIds) {
            if (cache.containsKey(id) && cache.get(id).seed != null) {
                certificates = new ExportedCertificate[]{ExportedCertificate.builder().setId(cache.get(id).id)
                        .setCertificate(cache.get(id).certificate).setKey(new byte[10])
                        .setKmCertificate(cache.get(id).kmCertificate).setKmKey(null).setSecret(new byte[10]).build()};
            }
        }
        // The array has length 0 or 1, so the call succeeds only for exactly one requested ID. For
        // example, ["a"] cached with a seed returns a's bytes, while ["a","b"] both cached gives
        // length 1 against 2 and throws.
        if (certificates.length == 0 || certificates.length != certificateIds.length) {
            throw new NotCachedCertificateException();
        }
        return certificates[0].getCertificate();
    }

    /**
     * Gets the cached certificates with their decrypted keys.
     *
     * @param certificateIds List of certificate IDs.
     * @param keyInfo Passcode used to decrypt the cached keys.
     * @param passcode Secure data container receiving the decrypted keys.
     * @return Array of {@link ExportedCertificate}.
     */
    public ExportedCertificate[] getCachedCertificate(@NonNull String[] certificateIds, @NonNull byte[] keyInfo,
            @NonNull ISecureData passcode) throws NotCachedCertificateException, IncorrectPasscodeException {
        // The holders carry results out of the lambda that CachedCertificate.update runs. failed
        // starts as a blank CachedCertificate whose null id means no decryption failed.
        // decryptCached sets it to the entry whose key would not decrypt.
        Holder result = new Holder<>(new ExportedCertificate[0]);
        Holder failed = new Holder<>(new CachedCertificate());
        CachedCertificate.update(cache -> {
            return decryptCached(certificateIds, keyInfo, failed, passcode, result, cache);
        });
        // A null id means every selected entry decrypted. Any requested ID that is missing or has
        // no seed still makes the count differ from the request, which raises
        // NotCachedCertificateException.
        if (((CachedCertificate) failed.value).id == null) {
            ExportedCertificate[] certificates = (ExportedCertificate[]) result.value;
            if (certificates.length == 0 || certificates.length != certificateIds.length) {
                throw new NotCachedCertificateException();
            }
            return certificates;
        }
        // Reports the failing certificate with the fail count already incremented by decryptCached
        // and the limit from Config. For example, with a limit of 5 and a count that has just
        // reached 3, it reports 3 of 5. At 5 the entry has already been removed from the cache.
        PinFailCount count = new PinFailCount();
        count.setCertificateId(((CachedCertificate) failed.value).id);
        count.setMaxErrorCount(Config.getInstance().cacheCertificateLimitErrorCount);
        count.setFailed(((CachedCertificate) failed.value).failCount);
        throw new IncorrectPasscodeException(new PinFailCount[]{count});
    }

    /**
     * Fetches the certificate history filtered by uuid for an existing session. The session is not
     * created (join false), and the user is asked to accept updated conditions if the server
     * requires it (acknowledge true).
     */
    public void getCertificateHistory(String uuid, Consumer<CertificateHistory[]> completionHandler, Consumer<Exception> errorHandler) {
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        withSession(false, true, (session) -> {
            fetchCertificateHistory(completionHandler, uuid, eh, session);
        }, eh);
    }

    /**
     * Gets the current device id.
     * @return The current device id if exists, <code>null</code> otherwise.
     */
    public String getCurrentDeviceId() {
        // Prefers the current session when it is valid and otherwise falls back to the saved
        // auto-connect session. It returns null when neither exists, and it never contacts the
        // server.
        Session session = Optional.of(Session.current()).filter(Session::isValid).orElseGet(() -> SessionStore.getInstance().getSavedSession());
        if (session == null) {
            return null;
        }
        return session.deviceId;
    }

    /**
     * Initializes the Cloud client session.
     *
     * @param context Application context.
     * @return Client instance for method chaining.
     * @throws InvalidLicenseException Throws InvalidLicenseException if the license is invalid.
     */
    public @NonNull
    Client init(@NonNull Context context) throws InvalidLicenseException {
        // License verification is on by default.
        return init(context, true);
    }

    /**
     * Sends a bill trail record for the given recipient.
     *
     * @param purpose Purpose of billtrail.
     * @param recipientId ID of the billtrail caller.
     * @param industry Industry code of the billtrail caller.
     * @param receiver Handler to receive completion event.
     * @param errorHandler Handler to receive internal error.
     */
    public void setBillTrail(int purpose, @NonNull String recipientId, int industry, Runnable receiver, Consumer<Exception> errorHandler) {
        // Uses the non-legacy path, which resumes a stored session through runSession instead of
        // creating one.
        setBillTrail(false, purpose, recipientId, industry, receiver, errorHandler);
    }

    /**
     * A phone-number proof must complete before the unlock request. excSuccess receives the
     * session once the proof transaction finishes.
     */
    private void unlockByMethod(Consumer excSuccess, @val Consumer eh, Session session) {
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestMobileProof(session, excSuccess, eh);
        } else {
            requestPhoneProof(session, excSuccess, eh);
        }
    }

    /**
     * Same as the uuid overload, but the history request carries no uuid, so it is not filtered.
     */
    public void getCertificateHistory(Consumer<CertificateHistory[]> completionHandler, Consumer<Exception> errorHandler) {
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        withSession(false, true, (session) -> {
            fetchAllCertificateHistory(completionHandler, eh, session);
        }, eh);
    }

    /**
     * Initializes the Cloud client session with parameter to verify license.
     *
     * @param context Application context.
     * @param verifyLicense Whether to verify the licensing.
     * @return Client instance for method chaining.
     * @throws InvalidLicenseException Throws InvalidLicenseException if the license is invalid.
     */
    public @NonNull
    Client init(@NonNull Context context, boolean verifyLicense) throws InvalidLicenseException {
        // Native initialization through Initializer runs once per process, guarded by the
        // CloudCore class lock. registerDevice throws IllegalStateException if this step has not
        // happened.
        synchronized (CloudCore.class) {
            if (!CloudCore.initialized) {
                Initializer.init(context);
                CloudCore.initialized = true;
            }
        }
        // Double-checked creation of the cache cipher that the cache file, list info file and
        // certificate binary loading all use.
        if (CacheCrypto.instance == null) {
            synchronized (CacheCrypto.class) {
                if (CacheCrypto.instance == null) {
                    CacheCrypto.instance = new CacheCrypto();
                }
            }
        }
        // Config is initialized on every call. An invalid license throws here, before SessionStore
        // exists, so later calls that use SessionStore.getInstance depend on a successful init.
        if (!Config.init(context, verifyLicense).hasValidLicense()) {
            throw new InvalidLicenseException();
        }
        if (SessionStore.instance == null) {
            synchronized (SessionStore.class) {
                if (SessionStore.instance == null) {
                    SessionStore.instance = new SessionStore(context);
                }
            }
        }
        // Fills the proof method from Config only if the caller has not already set one.
        if (phoneNumberProofMethod == null) {
            phoneNumberProofMethod = Config.getInstance().phoneNumberProofMethod;
        }
        return this;
    }

    /**
     * Returns a consumer that posts each error to the main looper, so callers get errors on the UI
     * thread whichever thread the network callback runs on.
     */
    public final Consumer<Exception> wrapOnMainThread(@NonNull Consumer<Exception> errorHandler) {
        return (exception) -> postOnMainThread(() -> errorHandler.accept(exception));
    }

    /**
     * The legacy path uses withSession, which can prompt for updated conditions but does not
     * register a user. The other path uses runSession, which only resumes a stored session. Both
     * send a BillTrailRequest with type "sign" and post the receiver on the main thread.
     */
    public void setBillTrail(boolean useLegacyMethod, int purpose, @NonNull String recipientId, int industry, Runnable receiver,
            Consumer<Exception> errorHandler) {
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        Consumer<EmptyResponse> excSuccess = (it) -> postOnMainThread(receiver);
        if (useLegacyMethod) {
            withSession(false, true, (session) -> {
                sendBillTrailAfterConnect(recipientId, industry, excSuccess, eh, session);
            }, eh);
        } else {
            runSession((session) -> {
                sendBillTrail(recipientId, industry, excSuccess, eh, session);
            }, eh);
        }
    }

    /**
     * Runs on the main thread because acknowledgeConditions posts it there. When there is no
     * delegate it returns, and neither handler is called.
     */
    private void acknowledgeConditionsDelegate(@Nullable AcquiredUserInfo acquiredUserInfo, AcknowledgeConditionsOfUseReason reason, BiConsumer consumer,
            Consumer handler) {
        Delegate delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.acknowledgeConditionsOfUse(acquiredUserInfo, reason, consumer, () -> handler.accept(new CancelException()));
    }

    /**
     * Hands a session proof transaction to the delegate. Cancelling turns into a CancelException
     * on the error handler. The delegate is not null-checked here, because the caller has already
     * returned when it was null.
     */
    private void startSessionPhoneProof(@val PhoneNumberProofTransactionImpl transaction, Consumer errorHandler) {
        delegate.onPhoneNumberProofTransactionStart(transaction, () -> errorHandler.accept(new CancelException()));
    }

    private void startSessionMobileProof(@val PhoneNumberProofTransactionImpl transaction, Consumer errorHandler) {
        delegate.onPhoneNumberProofTransactionStart(transaction, () -> errorHandler.accept(new CancelException()));
    }

    /**
     * Requires a phone-number proof before the secure setting update. setLegacy sends the update
     * once the proof transaction finishes.
     */
    private void setSecureSettingByMethod(Consumer setLegacy, @val Consumer eh, Session session) {
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestMobileProof(session, setLegacy, eh);
        } else {
            requestPhoneProof(session, setLegacy, eh);
        }
    }

    /**
     * Continuation for an existing user: after the mobile proof, only a new device is registered.
     */
    private void registerDeviceAfterMobileProof(AcquiredUserInfo acquiredUserInfo, String userId, int operationMode, Consumer completionHandler, Consumer errorHandler) {
        registerDevice(acquiredUserInfo, userId, operationMode, completionHandler, errorHandler);
    }

    /**
     * Histories are posted on the main thread. errorHandler is expected to post already, as
     * getUserHistory passes a wrapped one.
     */
    public static void fetchUserHistory(Consumer completionHandler, @val Consumer errorHandler, Session session) {
        Consumer<UserHistoryResponse> receive = (it) -> postOnMainThread(() -> completionHandler.accept(it.getHistories()));
        new UserHistoryRequest.Builder().userId(session.userId).deviceId(session.deviceId).build().send(receive, errorHandler);
    }

    /**
     * runSession passes null when no stored session exists, and the caller then gets a null user
     * info on the main thread where runSession posted it. Otherwise the user is looked up by
     * userId alone.
     */
    private void fetchUserInfo(Consumer completionHandler, Consumer errorHandler, Session session) {
        if (session == null) {
            completionHandler.accept(null);
            return;
        }
        Consumer<UserInfoResponse> excAndDel = (response) -> onUserInfoReceived(completionHandler, response);
        new UserInfoRequest.Builder().userId(session.userId).build().send(excAndDel, wrapOnMainThread(errorHandler));
    }

    /**
     * Returns the subset of requested IDs found in the cache, and nothing at all when the session
     * has caching disabled. Callers treat the map's size equalling the request length as "all
     * cached". A duplicated ID in the request collapses in the map, so it never counts as all
     * cached.
     */
    public final Map<String, CachedCertificate> collectCertificates(Session session, String[] certificateIds) {
        Map<String, CachedCertificate> certificates = new HashMap<>();
        if (session.isCacheEnabled()) {
            CachedCertificate.read((original) -> {
                for (String certificateId : certificateIds) {
                    CachedCertificate cert = original.get(certificateId);
                    if (cert != null) {
                        certificates.put(certificateId, cert);
                    }
                }
            });
        }
        return certificates;
    }

    /**
     * The new userId comes from the registration response and is used to register this device.
     */
    private void onUserRegistered(AcquiredUserInfo acquiredUserInfo, int operationMode, Consumer completionHandler, Consumer errorHandler, RegisterUserResponse response) {
        if (delegate == null) {
            return;
        }
        registerDevice(acquiredUserInfo, response.getUserId(), operationMode, completionHandler, errorHandler);
    }

    /**
     * Creates a new main-looper Handler on each call.
     */
    public static void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Completion is delivered through onSecureSettingReceived, which fills in defaults and posts
     * on the main thread.
     */
    public static void fetchSecureSetting(Consumer completionHandler, @val Consumer errorHandler, Session session) {
        Consumer<SecureSettingResponse> received = (it) -> onSecureSettingReceived(completionHandler, it);
        new SecureSettingRequest.Builder().userId(session.userId).build().send(received, errorHandler);
    }

    /**
     * Posted to the main thread because the delegate is expected to show UI. The cancel handler
     * receives a CancelException.
     */
    public final void acknowledgeConditions(@Nullable AcquiredUserInfo acquiredUserInfo, AcknowledgeConditionsOfUseReason reason,
            BiConsumer<String, String> acknowledgedHandler, Consumer<Exception> cancelHandler) {
        postOnMainThread(() -> acknowledgeConditionsDelegate(acquiredUserInfo, reason, acknowledgedHandler, cancelHandler));
    }

    /**
     * Continuation for an existing user after a phone proof: registers a device under the known
     * userId.
     */
    private void registerDeviceAfterPhoneProof(AcquiredUserInfo acquiredUserInfo, String userId, int operationMode, Consumer completionHandler, Consumer errorHandler) {
        registerDevice(acquiredUserInfo, userId, operationMode, completionHandler, errorHandler);
    }

    /**
     * Continuation for a new or duplicated user after a mobile proof: registers the user, and
     * onUserRegistered then registers the device.
     */
    private void registerUserAfterMobileProof(AcquiredUserInfo acquiredUserInfo, boolean duplicated, String terms, String consent, int operationMode, Consumer completionHandler,
            Consumer errorHandler) {
        registerUser(acquiredUserInfo, duplicated, terms, consent, operationMode, completionHandler, errorHandler);
    }

    /**
     * The unfiltered history request carries only userId and deviceId. Histories are posted on the
     * main thread.
     */
    public static void fetchAllCertificateHistory(Consumer completionHandler, @val Consumer errorHandler, Session session) {
        Consumer<CertificateHistoryResponse> received = (it) -> postOnMainThread(() -> completionHandler.accept(it.getHistories()));
        new CertificateHistoryRequest.Builder().userId(session.userId).deviceId(session.deviceId).build().send(received, errorHandler);
    }

    /**
     * The raw ConnectHistoryResponse goes to completionHandler, and getConnectHistory maps it to
     * dates.
     */
    public static void fetchConnectHistory(Consumer completionHandler, @val Consumer errorHandler, Session session) {
        new ConnectHistoryRequest.Builder().userId(session.userId).deviceId(session.deviceId).build().send(completionHandler, errorHandler);
    }

    private void startUserMobileProof(@val PhoneNumberProofTransactionImpl transaction, Consumer errorHandler) {
        delegate.onPhoneNumberProofTransactionStart(transaction, () -> errorHandler.accept(new CancelException()));
    }

    /**
     * duplicated selects the reason shown to the user. After the user accepts, the terms and
     * consent strings travel with the proof into the user registration.
     */
    public final void acknowledgeAndRegister(@NonNull AcquiredUserInfo acquiredUserInfo, boolean duplicated, int operationMode, Consumer<Session> completionHandler,
            Consumer<Exception> errorHandler) {
        AcknowledgeConditionsOfUseReason reason = duplicated ? AcknowledgeConditionsOfUseReason.duplicatedUserInfo
                : AcknowledgeConditionsOfUseReason.updated;
        // Each step after this runs only if the user accepts; cancelling sends a CancelException
        // to errorHandler.
        acknowledgeConditions(acquiredUserInfo, reason, (terms, consent) -> {
            proveAndRegister(acquiredUserInfo, duplicated, operationMode, completionHandler, errorHandler, terms, consent);
        }, errorHandler);
    }

    private void registerUserAfterPhoneProof(AcquiredUserInfo acquiredUserInfo, boolean duplicated, String terms, String consent, int operationMode, Consumer completionHandler,
            Consumer errorHandler) {
        registerUser(acquiredUserInfo, duplicated, terms, consent, operationMode, completionHandler, errorHandler);
    }

    /**
     * Restarts the phone proof for a user who is not yet connected, with the same registration
     * arguments.
     */
    private void retryUserPhoneProof(AcquiredUserInfo acquiredUserInfo, boolean duplicated, String terms, String consent, String userId, int operationMode, Consumer completionHandler,
            Consumer errorHandler) {
        requestUserPhoneProof(acquiredUserInfo, duplicated, terms, consent, userId, operationMode, completionHandler, errorHandler);
    }

    /**
     * Lists this user's auto-connect devices for the current device.
     */
    public static void fetchAutoConnectInfo(Consumer acceptor, @val Consumer detailErrHandler, Session session) {
        new AutoConnectInfoRequest.Builder().userId(session.userId).deviceId(session.deviceId).build().send(acceptor, detailErrHandler);
    }

    /**
     * A cached certificate whose bytes fail to parse yields an empty Optional, so it is skipped
     * from the offline list rather than failing the whole list.
     */
    public static Optional<CertificateInfo> toCertificateInfo(CachedCertificate certificate) {
        try {
            return Optional.of(CertificateInfo.from(certificate.certificate, certificate.id));
        } catch (Exception exception) {
            return Optional.empty();
        }
    }

    /**
     * The session is cleared before the completion is posted, so the caller sees no session when
     * it runs.
     */
    private void resetThenRun(@NonNull Runnable completionHandler, EmptyResponse ignored) {
        clearSession();
        postOnMainThread(completionHandler);
    }

    /**
     * Asks the server to end this device's auto-connect session.
     */
    public static void sendDisconnect(Consumer completionHandler, @val Consumer errorHandler, Session session) {
        new DisconnectRequest.Builder().userId(session.userId).deviceId(session.deviceId).build().send(completionHandler, errorHandler);
    }

    private void startUserPhoneProof(@val PhoneNumberProofTransactionImpl transaction, Consumer errorHandler) {
        delegate.onPhoneNumberProofTransactionStart(transaction, () -> errorHandler.accept(new CancelException()));
    }

    private void retryPhoneProof(Session session, Consumer completionHandler, Consumer errorHandler) {
        requestPhoneProof(session, completionHandler, errorHandler);
    }

    /**
     * The export fallback uses only cached entries that kept a seed. Entries cached without seed
     * caching cannot be processed offline.
     */
    public static boolean hasSeedForExport(CachedCertificate certificate) {
        return certificate.seed != null;
    }

    /**
     * Runs the completion directly, because disconnect already posted this call to the main
     * thread.
     */
    private void clearAndRun(@NonNull Runnable completionHandler) {
        clearSession();
        completionHandler.run();
    }

    public static boolean hasSeedForInfo(CachedCertificate certificate) {
        return certificate.seed != null;
    }

    /**
     * delay is in milliseconds, as for Handler.postDelayed. The proof flows use it with the Config
     * waiting and polling intervals.
     */
    public static void postDelayedOnMain(Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    /**
     * Keeps only cached entries whose id was requested. The set gives constant-time lookups while
     * streaming the whole cache.
     */
    public static boolean isRequestedForExport(@val HashSet found, CachedCertificate cert) {
        return found.contains(cert.id);
    }

    /**
     * TRUE as the second argument tells the caller the data came from the local cache; results
     * from the server pass FALSE.
     */
    public static void deliverCachedCertificateInfos(BiConsumer completionHandler, Holder holder) {
        completionHandler.accept(holder.value, Boolean.TRUE);
    }

    private void clearAndRunDone(@NonNull Runnable completionHandler, EmptyResponse ignored) {
        clearSession();
        postOnMainThread(completionHandler);
    }

    /**
     * Generates a fresh device key pair through Native, passing 256, and wraps it in a CloudCore.
     * The arrays returned by Native are zeroed once CloudCore is built, and only the public key is
     * sent with the registration. The nested lock on the same class is reentrant.
     */
    public final void registerDevice(AcquiredUserInfo acquiredUserInfo, String userId, int operationMode, Consumer<Session> completionHandler, Consumer<Exception> errorHandler) {
        Class<CloudCore> coreClass = CloudCore.class;
        CloudCore core;
        synchronized (coreClass) {
            Native instance;
            synchronized (coreClass) {
                if (!CloudCore.initialized) {
                    throw new IllegalStateException("CloudCore is not initialized.");
                }
                instance = Native.getInstance();
            }
            instance.generateKeyPair(256);
            byte[] pubKey = instance.getPubKey();
            byte[] priKey = instance.getPriKey();
            core = new CloudCore(pubKey, priKey);
            Arrays.fill(pubKey, (byte) 0);
            Arrays.fill(priKey, (byte) 0);
        }
        byte[] publicKey = core.publicKey;
        // The CloudCore stays in the lambda until the server returns a deviceId, and then becomes
        // part of the new Session.
        Consumer<RegisterDeviceResponse> finish = (it) -> onDeviceRegistered(userId, core, operationMode, acquiredUserInfo, completionHandler, it);
        new RegisterDeviceRequest.Builder().userId(userId).autoConnect(acquiredUserInfo.isAutoConnect()).publicKey(publicKey).build()
                .send(finish, errorHandler);
    }

    /**
     * A non-null userId means the user already exists, so only a device is registered after the
     * proof; null means the user is registered first. The delegate is told on the main thread, and
     * the first status poll waits deviceAuthWaitingTime. The weak reference stops pending polls
     * once this Client is gone.
     */
    private void onUserPhoneProofStarted(String userId, AcquiredUserInfo acquiredUserInfo, int operationMode, Consumer completionHandler, Consumer errorHandler, boolean duplicated,
            String terms, String consent, PhoneProofResponse response) {
        if (delegate == null) {
            return;
        }
        WeakReference<Client> weakProof = new WeakReference<>(this);
        Runnable finishNext;
        if (userId != null) {
            finishNext = () -> registerDeviceAfterPhoneProof(acquiredUserInfo, userId, operationMode, completionHandler, errorHandler);
        } else {
            finishNext = () -> registerUserAfterPhoneProof(acquiredUserInfo, duplicated, terms, consent, operationMode, completionHandler, errorHandler);
        }
        // Given to the transaction so it can schedule another status poll after the same waiting
        // time.
        Consumer<PhoneNumberProofTransactionImpl> polling = (transaction) -> postDelayedOnMain(() -> pollProofStatusWeak(acquiredUserInfo, weakProof, transaction, errorHandler),
                Config.getInstance().deviceAuthWaitingTime);
        PhoneNumberProofTransactionImpl transaction = new PhoneNumberProofTransactionImpl(response.getAuthCode(), response.getAuthKey(), polling, finishNext);
        postOnMainThread(() -> startUserPhoneProof(transaction, errorHandler));
        postDelayedOnMain(() -> pollProofStatusWeak(acquiredUserInfo, weakProof, transaction, errorHandler), Config.getInstance().deviceAuthWaitingTime);
    }

    /**
     * Mobile version of onUserPhoneProofStarted. The transaction also carries the recipient and a
     * retry action that requests a new mobile proof with the same arguments.
     */
    private void onUserMobileProofStarted(String userId, AcquiredUserInfo acquiredUserInfo, int operationMode, Consumer completionHandler, Consumer errorHandler, boolean duplicated,
            String terms, String consent, MobileProofResponse response) {
        if (delegate == null) {
            return;
        }
        WeakReference<Client> weakProof = new WeakReference<>(this);
        Runnable finishNext;
        if (userId != null) {
            finishNext = () -> registerDeviceAfterMobileProof(acquiredUserInfo, userId, operationMode, completionHandler, errorHandler);
        } else {
            finishNext = () -> registerUserAfterMobileProof(acquiredUserInfo, duplicated, terms, consent, operationMode, completionHandler, errorHandler);
        }
        Consumer<PhoneNumberProofTransactionImpl> polling = (transaction) -> postDelayedOnMain(() -> pollProofStatusWeak(acquiredUserInfo, weakProof, transaction, errorHandler),
                Config.getInstance().deviceAuthWaitingTime);
        Runnable retry = () -> requestUserMobileProof(acquiredUserInfo, duplicated, terms, consent, userId, operationMode, completionHandler, errorHandler);
        PhoneNumberProofTransactionImpl transaction = new PhoneNumberProofTransactionImpl(response.getAuthCode(), response.getAuthKey(), response.getRecipient(), polling, retry, finishNext);
        postOnMainThread(() -> startUserMobileProof(transaction, errorHandler));
        postDelayedOnMain(() -> pollProofStatusWeak(acquiredUserInfo, weakProof, transaction, errorHandler), Config.getInstance().deviceAuthWaitingTime);
    }

    /**
     * Deletes an auto-connect registration by its ID. When that ID equals the current session's
     * deviceId, the local session is cleared. The completion receives whether that happened.
     */
    public final void deleteAutoConnectDevice(@NonNull String autoConnectId, boolean acknowledge, @NonNull Consumer<Boolean> completionHandler,
            @NonNull Consumer<Exception> errorHandler) {
        Consumer<Exception> excepthandler = wrapOnMainThread(errorHandler);
        Consumer<EmptyResponse> excAndDel = (it) -> clearSessionIfMatches(autoConnectId, completionHandler, it);
        withSession(false, acknowledge, (session) -> {
            sendDeleteAutoConnect(autoConnectId, excAndDel, excepthandler, session);
        }, excepthandler);
    }

    /**
     * Adapts loadSession's two-argument error callback, discarding the session. Callers use
     * withSession when they have no offline fallback that needs the session.
     */
    public final void withSession(boolean join, boolean acknowledge, Consumer<Session> completionHandler, Consumer<Exception> errorHandler) {
        loadSession(join, acknowledge, completionHandler, (session, exception) -> errorHandler.accept(exception));
    }

    /**
     * Account deletion needs a completed phone-number proof first. excSuccess then sends the
     * delete request.
     */
    private void deleteAccountByMethod(Consumer excSuccess, @val Consumer eh, Session session) {
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestMobileProof(session, excSuccess, eh);
        } else {
            requestPhoneProof(session, excSuccess, eh);
        }
    }

    /**
     * The session is passed to the completion so deleteCertificate can check the cache setting.
     */
    public static void sendDeleteCertificates(@NonNull String[] certificateIds, BiConsumer completionHandler, @val Consumer errorHandler, Session session) {
        new DeleteCertificateRequest.Builder().userId(session.userId).deviceId(session.deviceId).certificateIds(certificateIds).build()
                .send(response -> completionHandler.accept(session, response), errorHandler);
    }

    /**
     * Sends the user's identity with the accepted terms and consent. The duplicated flag comes
     * from the server's earlier report of a matching user.
     */
    public final void registerUser(AcquiredUserInfo acquiredUserInfo, boolean duplicated, String terms, String consent, int operationMode, Consumer<Session> completionHandler,
            Consumer<Exception> errorHandler) {
        Consumer<RegisterUserResponse> finish = (it) -> onUserRegistered(acquiredUserInfo, operationMode, completionHandler, errorHandler, it);
        new RegisterUserRequest.Builder().name(acquiredUserInfo.getName()).phoneNumber(acquiredUserInfo.getPhoneNumber())
                .birthday(acquiredUserInfo.getBirthday()).terms(terms).consent(consent).duplicated(duplicated).build()
                .send(finish, errorHandler);
    }

    /**
     * Replaces the current session with an empty one and drops the saved auto-connect session. It
     * also clears the certificate cache and deletes the list info file under the same lock the
     * list cache uses.
     */
    public final void clearSession() {
        new Session().save();
        SessionStore.getInstance().setSavedSession(null);
        CachedCertificate.clear();
        synchronized (CertificateInfoCache.class) {
            File file = new File(Config.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates_List_Info.json");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Starts a mobile proof for the existing session. onSessionMobileProofStarted creates the
     * transaction and starts polling.
     */
    public final void requestMobileProof(Session session, Consumer<Session> completionHandler, Consumer<Exception> errorHandler) {
        Consumer<MobileProofResponse> resHandler = (it) -> onSessionMobileProofStarted(completionHandler, session, errorHandler, it);
        new SessionMobileProofRequest.Builder().userId(session.userId).deviceId(session.deviceId).build().send(resHandler, errorHandler);
    }

    /**
     * The session goes to both callbacks, so the fallback can check autoConnect before trying the
     * cache.
     */
    public static void requestCertificateChallenge(@NonNull String[] certificateIds, BiConsumer completionHandler, BiConsumer errorHandler, Session session) {
        new CertificateChallengeRequest.Builder().userId(session.userId).deviceId(session.deviceId).certificateIds(certificateIds).build()
                .send(response -> completionHandler.accept(session, response), exception -> errorHandler.accept(session, exception));
    }

    /**
     * Proof request for a user identified by name, phone number and birthday rather than session
     * IDs. userId is null for a new registration.
     */
    public final void requestUserMobileProof(AcquiredUserInfo acquiredUserInfo, boolean duplicated, String terms, String consent, String userId, int operationMode,
            Consumer<Session> completionHandler, Consumer<Exception> errorHandler) {
        Consumer<MobileProofResponse> resHandler = (it) -> onUserMobileProofStarted(userId, acquiredUserInfo, operationMode, completionHandler, errorHandler, duplicated, terms,
                consent, it);
        new UserMobileProofRequest.Builder().name(acquiredUserInfo.getName()).phoneNumber(acquiredUserInfo.getPhoneNumber())
                .birthday(acquiredUserInfo.getBirthday()).build().send(resHandler, errorHandler);
    }

    /**
     * Offline decryption uses the same requested-ID filter as the online cache read.
     */
    public static boolean isRequestedOffline(@val HashSet found, CachedCertificate cert) {
        return found.contains(cert.id);
    }

    /**
     * Once the transaction finishes, the continuation it holds gives the caller the same session.
     * Status polling starts after deviceAuthWaitingTime and stops when the transaction leaves
     * InProgress.
     */
    private void onSessionPhoneProofStarted(Consumer completionHandler, Session session, Consumer errorHandler, PhoneProofResponse response) {
        if (delegate == null) {
            return;
        }
        Runnable finish = () -> completionHandler.accept(session);
        Consumer<PhoneNumberProofTransactionImpl> polling = (transaction) -> postDelayedOnMain(() -> pollProofStatus(session, transaction, errorHandler),
                Config.getInstance().deviceAuthWaitingTime);
        PhoneNumberProofTransactionImpl transaction = new PhoneNumberProofTransactionImpl(response.getAuthCode(), response.getAuthKey(), polling, finish);
        postOnMainThread(() -> startSessionPhoneProof(transaction, errorHandler));
        postDelayedOnMain(() -> pollProofStatus(session, transaction, errorHandler), Config.getInstance().deviceAuthWaitingTime);
    }

    /**
     * Mobile version of the session proof. The retry action requests a new mobile proof for the
     * same session with the same handlers.
     */
    private void onSessionMobileProofStarted(Consumer completionHandler, Session session, Consumer errorHandler, MobileProofResponse response) {
        if (delegate == null) {
            return;
        }
        new WeakReference<>(this);
        Runnable finishNext = () -> completionHandler.accept(session);
        Consumer<PhoneNumberProofTransactionImpl> polling = (transaction) -> postDelayedOnMain(() -> pollProofStatus(session, transaction, errorHandler),
                Config.getInstance().deviceAuthWaitingTime);
        Runnable retry = () -> requestMobileProof(session, completionHandler, errorHandler);
        PhoneNumberProofTransactionImpl transaction = new PhoneNumberProofTransactionImpl(response.getAuthCode(), response.getAuthKey(), response.getRecipient(), polling, retry, finishNext);
        postOnMainThread(() -> startSessionMobileProof(transaction, errorHandler));
        postDelayedOnMain(() -> pollProofStatus(session, transaction, errorHandler), Config.getInstance().deviceAuthWaitingTime);
    }

    public static boolean hasSeedOffline(CachedCertificate certificate) {
        return certificate.seed != null;
    }

    /**
     * Decrypts a cached key with the user's passcode and the cached seed. A null result means a
     * wrong passcode, and the entry is recorded in failed. A key exchange key, when present, must
     * also decrypt. The decrypted keys and a clone of the out key go into the secure container
     * through setData.
     */
    public static Optional<ExportedCertificate> decryptCachedKeyOffline(@val Cloud cloud, @NonNull byte[] keyInfo, @val Holder failed, @NonNull ISecureData passcode,
            CachedCertificate cached) {
        Cloud.ExportKey key = cloud.decryptCloudKey(cached.key, keyInfo, cached.seed);
        if (key == null) {
            failed.value = cached;
            return Optional.empty();
        }
        byte[] kmKey = cached.kmKey;
        Cloud.ExportKey kmExportKey;
        if (kmKey != null) {
            kmExportKey = cloud.decryptCloudKey(kmKey, keyInfo, cached.seed);
            if (kmExportKey == null) {
                failed.value = cached;
                return Optional.empty();
            }
        } else {
            kmExportKey = null;
        }
        return Optional.of(ExportedCertificate.builder().setId(cached.id).setCertificate(cached.certificate)
                .setKey(passcode.setData(key.getPrivateKey())).setKmCertificate(cached.kmCertificate)
                .setKmKey(kmExportKey != null ? passcode.setData(kmExportKey.getPrivateKey()) : null)
                .setSecret(passcode.setData(key.getOutKey().clone())).build());
    }

    /**
     * Error path for resuming a stored session. Code 5116 clears the stored uuid. Codes 5110, 5120
     * and 5121 clear the session and report null, the same result as having no session. Any other
     * error is posted to errorHandler.
     */
    private void handleResumeError(Consumer completionHandler, Consumer errorHandler, Exception exception) {
        if (exception instanceof CloudAPIException) {
            int code = ((CloudAPIException) exception).getCode();
            if (code == 5116) {
                SessionStore.getInstance().setUuid(null);
                return;
            }
            if (code == 5110 || code == 5120 || code == 5121) {
                clearSession();
                postOnMainThread(() -> completionHandler.accept(null));
                return;
            }
        }
        postOnMainThread(() -> errorHandler.accept(exception));
    }

    /**
     * Asks the delegate for identity details. Cancelling sends a CancelException to errorHandler.
     */
    private void acquireUserInfo(Consumer errorHandler, boolean join, boolean acknowledge, Consumer completionHandler) {
        Delegate delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.acquireUserInfo((name, phoneNumber, birthDay, autoConnect) -> {
            acceptUserInfoDetails(errorHandler, join, acknowledge, completionHandler, name, phoneNumber, birthDay, autoConnect);
        }, () -> errorHandler.accept(new CancelException()));
    }

    /**
     * With join set, code 5102 starts a duplicated-user registration. The operation mode comes
     * from the response's "option" field (default 1), and a non-empty "uuid" is stored. Every
     * other error, and any error when join is false, is passed through.
     */
    private void handleUserInfoError(boolean join, AcquiredUserInfo acquiredUserInfo, Consumer completionHandler, Consumer errorHandler, Exception exception) {
        if (exception instanceof CloudAPIException && join) {
            CloudAPIException apiException = (CloudAPIException) exception;
            if (apiException.getCode() == 5102) {
                int optionVal = apiException.getResponse().optInt("option", 1);
                try {
                    String uuid = ((CloudAPIException) exception).getResponse().getString("uuid");
                    if (uuid != null && uuid.length() > 0) {
                        SessionStore.getInstance().setUuid(uuid);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                acknowledgeAndRegister(acquiredUserInfo, true, optionVal, completionHandler, errorHandler);
                return;
            }
        }
        errorHandler.accept(exception);
    }

    /**
     * Reloads with join forced to true. After a non-member response has cleared the session, this
     * goes to the new-user flow.
     */
    private void retryLoadSession(boolean acknowledge, Consumer completionHandler, BiConsumer errorHandler) {
        loadSession(true, acknowledge, completionHandler, errorHandler);
    }

    /**
     * Codes 5110, 5120 and 5121 clear the session and reload. With no session left, the reload
     * starts the new-user flow when join is set. Code 5116 clears the stored uuid only.
     */
    private void handleSessionError(boolean join, boolean acknowledge, Consumer completionHandler, BiConsumer errorHandler, @val Session session, Exception exception) {
        if (exception instanceof CloudAPIException) {
            int code = ((CloudAPIException) exception).getCode();
            if (code == 5110) {
                clearSession();
                loadSession(join, acknowledge, completionHandler, errorHandler);
                return;
            }
            if (code == 5116) {
                SessionStore.getInstance().setUuid(null);
                return;
            }
            if (code == 5120 || code == 5121) {
                clearSession();
                loadSession(join, acknowledge, completionHandler, errorHandler);
                return;
            }
        }
        errorHandler.accept(session, exception);
    }

    /**
     * Clears the certificate cache first so entries from a previous user are not reused. Asks the
     * delegate for details on the main thread.
     */
    public final void connectNewUser(boolean join, boolean acknowledge, Consumer<Session> completionHandler, Consumer<Exception> errorHandler) {
        CachedCertificate.clear();
        postOnMainThread(() -> acquireUserInfo(errorHandler, join, acknowledge, completionHandler));
    }

    /**
     * Runs inside CachedCertificate.update. Successful entries have their fail count reset to 0.
     * For the last entry that failed, the count goes up and the entry is dropped once it reaches
     * the limit. For example, with a limit of 3 an entry at 2 moves to 3 and is removed. It
     * returns TRUE to update.
     */
    public static Boolean decryptCachedOffline(@NonNull String[] certificateIds, @NonNull byte[] keyInfo, @val Holder failed, @NonNull ISecureData passcode,
            @val Holder result, Map<String, CachedCertificate> cache) {
        HashSet<String> found = new HashSet<>(Arrays.asList(certificateIds));
        Cloud cloud = new Cloud();
        ExportedCertificate[] certificates = cache.values().stream()
                .filter(cert -> isRequestedOffline(found, cert)).filter(Client::hasSeedOffline)
                .map(cert -> decryptCachedKeyOffline(cloud, keyInfo, failed, passcode, cert)).filter(Optional::isPresent)
                .map(Optional::get).toArray(size -> new ExportedCertificate[size]);
        // Resetting the count on success means only consecutive wrong passcodes move an entry
        // toward removal.
        for (ExportedCertificate certificate : certificates) {
            if (cache.containsKey(certificate.getId())) {
                CachedCertificate cached = cache.get(certificate.getId());
                cached.failCount = 0;
                cache.put(cached.id, cached);
            }
        }
        // failed holds a single entry, so when several entries fail in one call, only the last one
        // processed is counted.
        if (cache.containsKey(((CachedCertificate) failed.value).id)) {
            CachedCertificate cached = cache.get(((CachedCertificate) failed.value).id);
            cached.failCount++;
            cache.remove(cached.id);
            if (cached.failCount < Config.getInstance().cacheCertificateLimitErrorCount) {
                cache.put(cached.id, cached);
            }
        }
        result.value = certificates;
        return Boolean.TRUE;
    }

    /**
     * Resumes a stored session without prompting the user or registering anyone. orSavedSession
     * falls back to the saved session when the current one lacks IDs or keys. If no valid session
     * exists, null is posted on the main thread and no request is sent.
     */
    public final void runSession(Consumer<Session> completionHandler, Consumer<Exception> errorHandler) {
        Session session = Optional.of(Session.current()).flatMap(Client::orSavedSession).filter(Session::isValid).orElse(null);
        if (session == null) {
            postOnMainThread(() -> completionHandler.accept(null));
            return;
        }
        Consumer<ConnectResponse> successNext = (response) -> onResumeConnected(session, completionHandler, response);
        Consumer<Exception> errorNext = (exception) -> handleResumeError(completionHandler, errorHandler, exception);
        new ConnectRequest.Builder().appId(Config.getInstance().appId).serviceId(Config.getInstance().appId).userId(session.userId)
                .deviceId(session.deviceId).deviceModel(Config.getInstance().deviceModel).osVersion(Config.getInstance().osVersion)
                .libraryVersion(Config.getInstance().libraryVersion).additionalInfo("").extraConnectionInfo(extraConnectionInfo)
                .deviceName(Config.getInstance().deviceName).build()
                .send(successNext, errorNext);
    }

    /**
     * Polls the session proof status while the transaction is InProgress. Success marks it
     * Complete, and errors go to handleProofError, which may schedule another poll.
     */
    public static void pollProofStatus(Session session, PhoneNumberProofTransactionImpl transaction, Consumer<Exception> errorHandler) {
        if (transaction.status != PhoneNumberProofTransaction.Status.InProgress) {
            return;
        }
        Consumer<EmptyResponse> successNext = (ignored) -> transaction.setStatus(PhoneNumberProofTransaction.Status.Complete);
        Consumer<Exception> errorNext = (exception) -> handleProofError(session, transaction, errorHandler, exception);
        if (transaction.method == PhoneNumberProofMethod.Mobile) {
            new SessionMobileProofStatusRequest.Builder().userId(session.userId).deviceId(session.deviceId).build().send(successNext, errorNext);
        } else {
            new SessionPhoneProofStatusRequest.Builder().userId(session.userId).deviceId(session.deviceId).build().send(successNext, errorNext);
        }
    }

    /**
     * Polls the proof status for a user who has no session yet, identified by name, phone number
     * and birthday. It stops once the Client is collected or the transaction leaves InProgress.
     * The phone variant also sends the auth code and key; the mobile variant does not.
     */
    public static void pollProofStatusWeak(AcquiredUserInfo acquiredUserInfo, WeakReference<Client> weakSelf, PhoneNumberProofTransactionImpl transaction,
            Consumer<Exception> errorHandler) {
        if (weakSelf.get() == null) {
            return;
        }
        if (transaction.status != PhoneNumberProofTransaction.Status.InProgress) {
            return;
        }
        Consumer<EmptyResponse> successNext = (ignored) -> transaction.setStatus(PhoneNumberProofTransaction.Status.Complete);
        Consumer<Exception> errorNext = (exception) -> handleProofErrorWeak(acquiredUserInfo, weakSelf, transaction, errorHandler, exception);
        if (transaction.method == PhoneNumberProofMethod.Mobile) {
            new UserMobileProofStatusRequest.Builder().name(acquiredUserInfo.getName()).phoneNumber(acquiredUserInfo.getPhoneNumber())
                    .birthday(acquiredUserInfo.getBirthday()).build().send(successNext, errorNext);
        } else {
            new UserPhoneProofStatusRequest.Builder().name(acquiredUserInfo.getName()).phoneNumber(acquiredUserInfo.getPhoneNumber())
                    .birthday(acquiredUserInfo.getBirthday()).authCode(transaction.authCode).authKey(transaction.authKey).build()
                    .send(successNext, errorNext);
        }
    }

    /**
     * TRUE marks the exported certificates as coming from the local cache.
     */
    public static void deliverCachedExportedCertificates(@NonNull BiConsumer completionHandler, @val Holder holder) {
        completionHandler.accept(holder.value, Boolean.TRUE);
    }

    /**
     * Caches each certificate returned by the server. The seed is stored only when seed caching is
     * enabled, so entries without it cannot be used by the offline paths.
     */
    public static Boolean cacheExportResponse(CertificateKeyResponse response, Session session, Map<String, CachedCertificate> cache) {
        for (CertificateKeyItem item : response.getCertificates()) {
            CachedCertificate.Builder builder = new CachedCertificate.Builder();
            builder.id = item.getId();
            builder.certificate = item.getCertificate();
            builder.key = item.getKey();
            builder.kmCertificate = item.getKmCertificate();
            builder.kmKey = item.getKmKey();
            builder.updatedAt = item.getUpdatedAt();
            if (session.isSeedCacheEnabled()) {
                builder.seed = item.getSeed();
            }
            cache.put(item.getId(), builder.build());
        }
        return Boolean.TRUE;
    }

    /**
     * Connects by the identity the user entered rather than by stored IDs. The response decides
     * between registration, a consent prompt and a phone proof.
     */
    public final void connectWithUserInfo(AcquiredUserInfo acquiredUserInfo, boolean join, boolean acknowledge, Consumer<Session> completionHandler,
            Consumer<Exception> errorHandler) {
        Consumer<ConnectResponse> successNext = (result) -> onUserConnected(join, acquiredUserInfo, completionHandler, errorHandler, acknowledge, result);
        Consumer<Exception> errorNext = (exception) -> handleUserInfoError(join, acquiredUserInfo, completionHandler, errorHandler, exception);
        new ConnectRequest.Builder().appId(Config.getInstance().appId).serviceId(Config.getInstance().appId).name(acquiredUserInfo.getName())
                .phoneNumber(acquiredUserInfo.getPhoneNumber()).birthday(acquiredUserInfo.getBirthday()).deviceModel(Config.getInstance().deviceModel)
                .osVersion(Config.getInstance().osVersion).libraryVersion(Config.getInstance().libraryVersion).additionalInfo("")
                .extraConnectionInfo(extraConnectionInfo).deviceName(Config.getInstance().deviceName).build().send(successNext, errorNext);
    }

    /**
     * Uses the current session if valid, or else the saved one. With neither, it starts the
     * new-user flow and reports errors with a null session. Otherwise it reconnects with the
     * stored IDs, and onSessionConnected or handleSessionError takes over.
     */
    public final void loadSession(boolean join, boolean acknowledge, Consumer<Session> completionHandler, BiConsumer<Session, Exception> errorHandler) {
        Session session = Optional.of(Session.current()).filter(Session::isValid).orElseGet(() -> SessionStore.getInstance().getSavedSession());
        if (session == null) {
            connectNewUser(join, acknowledge, completionHandler, exception -> errorHandler.accept(null, exception));
            return;
        }
        Consumer<ConnectResponse> successNext = (response) -> onSessionConnected(join, acknowledge, completionHandler, errorHandler, session, response);
        Consumer<Exception> errorNext = (exception) -> handleSessionError(join, acknowledge, completionHandler, errorHandler, session, exception);
        new ConnectRequest.Builder().appId(Config.getInstance().appId).serviceId(Config.getInstance().appId).userId(session.userId)
                .deviceId(session.deviceId).deviceModel(Config.getInstance().deviceModel).osVersion(Config.getInstance().osVersion)
                .libraryVersion(Config.getInstance().libraryVersion).additionalInfo("").extraConnectionInfo(extraConnectionInfo)
                .deviceName(Config.getInstance().deviceName).build()
                .send(successNext, errorNext);
    }

    /**
     * Equal sizes mean every certificate exported. The server's key data is cached only when it
     * was not already served from the cache. Otherwise the server's per-certificate PIN fail
     * counts are reported as an IncorrectPasscodeException.
     */
    public static void onExportResult(List<KeyResult> certSync, List<ExportedCertificate> instances, @val Holder cachedAll, Session session, CertificateKeyResponse keys,
            @NonNull BiConsumer completionHandler, Consumer errorHandler, KeyResultResponse response) {
        if (certSync.size() == instances.size()) {
            if (!(Boolean) cachedAll.value && session.isCacheEnabled()) {
                CachedCertificate.update(cache -> {
                    return cacheExportResponse(keys, session, cache);
                });
            }
            postOnMainThread(() -> completionHandler.accept(instances.toArray(new ExportedCertificate[0]), Boolean.FALSE));
        } else {
            errorHandler.accept(new IncorrectPasscodeException(response.getPinFailCounts()));
        }
    }

    /**
     * Passes null as userId, so the proof continuation registers a new user before the device.
     */
    private void proveAndRegister(@NonNull AcquiredUserInfo acquiredUserInfo, boolean duplicated, int operationMode, Consumer completionHandler, Consumer errorHandler,
            String terms, String consent) {
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestUserMobileProof(acquiredUserInfo, duplicated, terms, consent, null, operationMode, completionHandler, errorHandler);
        } else {
            requestUserPhoneProof(acquiredUserInfo, duplicated, terms, consent, null, operationMode, completionHandler, errorHandler);
        }
    }

    /**
     * Signs the server challenge and converts each key from the old PIN and previous seed to the
     * new PIN and new seed. If a key exchange key fails, the whole certificate counts as failed.
     * Every certificate gets a KeyResult, with the signed challenge only on success.
     * onChangePinResult commits only when all succeed.
     */
    public static void changeCloudKeys(@NonNull byte[] keyInfo, @NonNull byte[] newPass, @val Consumer errorHandler, KeyChangeHandler notify, Session session,
            ChangePinPrepareResponse response) {
        Cloud cloud = new Cloud();
        byte[] rawKey = session.signChallenge(response.getChallenge());
        List<CertificateKey> instances = new ArrayList<>();
        List<KeyResult> certSync = new ArrayList<>();
        for (CertificateKey result : response.getCertificates()) {
            byte[] key = cloud.changeCloudKey(result.getKey(), keyInfo, result.getPreviousSeed(), newPass, result.getSeed());
            byte[] extra;
            if (key != null && result.getKmKey() != null) {
                extra = cloud.changeCloudKey(result.getKmKey(), keyInfo, result.getPreviousSeed(), newPass, result.getSeed());
                if (extra == null) {
                    key = null;
                }
            } else {
                extra = null;
            }
            if (key != null) {
                instances.add(new CertificateKey.Builder().id(result.getId()).certificate(result.getCertificate()).key(key)
                        .kmCertificate(result.getKmCertificate()).kmKey(extra).seed(result.getSeed()).build());
            }
            certSync.add(new KeyResult.Builder().id(result.getId()).success(key != null).challengeResponse(key != null ? rawKey : null).build());
        }
        Consumer<KeyResultResponse> onResponse = (res) -> onChangePinResult(certSync, instances, errorHandler, session, notify, res);
        new KeyResultRequest.Builder().userId(session.userId).deviceId(session.deviceId).results(certSync.toArray(new KeyResult[0])).build()
                .send(onResponse, errorHandler);
    }

    /**
     * Non-legacy bill trail request, always sent with type "sign".
     */
    public static void sendBillTrail(@NonNull String recipientId, int industry, Consumer completionHandler, @val Consumer errorHandler, Session session) {
        new BillTrailRequest.Builder().userId(session.userId).deviceId(session.deviceId).type("sign").recipientId(recipientId).industry(industry)
                .build().send(completionHandler, errorHandler);
    }

    /**
     * Starts a phone proof for an existing session. onSessionPhoneProofStarted creates the
     * transaction and starts polling.
     */
    public final void requestPhoneProof(Session session, Consumer<Session> completionHandler, Consumer<Exception> errorHandler) {
        Consumer<PhoneProofResponse> resHandler = (it) -> onSessionPhoneProofStarted(completionHandler, session, errorHandler, it);
        new SessionPhoneProofRequest.Builder().userId(session.userId).deviceId(session.deviceId).build().send(resHandler, errorHandler);
    }

    /**
     * Asks the server to prepare a PIN change. The response carries the challenge and the old and
     * new seeds that changeCloudKeys needs.
     */
    public static void requestChangePin(@NonNull String[] certificateIds, BiConsumer completionHandler, @val Consumer errorHandler, Session session) {
        new ChangePinPrepareRequest.Builder().userId(session.userId).deviceId(session.deviceId).certificateIds(certificateIds).build()
                .send(response -> completionHandler.accept(session, response), errorHandler);
    }

    /**
     * Phone proof for a user identified by name, phone number and birthday. userId is carried
     * through to choose the registration continuation.
     */
    public final void requestUserPhoneProof(AcquiredUserInfo acquiredUserInfo, boolean duplicated, String terms, String consent, String userId, int operationMode,
            Consumer<Session> completionHandler, Consumer<Exception> errorHandler) {
        Consumer<PhoneProofResponse> resHandler = (it) -> onUserPhoneProofStarted(userId, acquiredUserInfo, operationMode, completionHandler, errorHandler, duplicated, terms,
                consent, it);
        new UserPhoneProofRequest.Builder().name(acquiredUserInfo.getName()).phoneNumber(acquiredUserInfo.getPhoneNumber())
                .birthday(acquiredUserInfo.getBirthday()).build().send(resHandler, errorHandler);
    }

    /**
     * Keeps the current session only when it has userId, deviceId and keys. Otherwise it uses the
     * saved session, which may be absent.
     */
    public static Optional<Session> orSavedSession(Session session) {
        if (session.userId != null && session.deviceId != null && session.keys != null) {
            return Optional.of(session);
        }
        return Optional.ofNullable(SessionStore.getInstance().getSavedSession());
    }

    /**
     * A non-empty uuid from the server is stored. For a member, a server-side auto-connect of
     * false drops the saved session and turns autoConnect off before the session is saved. A
     * non-member clears everything and gets null.
     */
    private void onResumeConnected(@val Session session, Consumer completionHandler, ConnectResponse response) {
        String uuid = response.uuid;
        if (uuid != null && uuid.length() > 0) {
            SessionStore.getInstance().setUuid(uuid);
        }
        if (response.member) {
            if (!response.autoConnect) {
                SessionStore.getInstance().setSavedSession(null);
                session.autoConnect = false;
            }
            session.operationMode = response.operationMode;
            session.save();
            postOnMainThread(() -> completionHandler.accept(session));
        } else {
            clearSession();
            postOnMainThread(() -> completionHandler.accept(null));
        }
    }

    /**
     * Maps proof status codes to transaction states. 5201 stores "error_count" (0 if absent) and
     * sets AuthCodeDoesNotMatch. 5202 sets Timeout, 5204 sets AuthCodeInvalidated, and 5203 polls
     * again after deviceAuthPollingInterval. Any other error goes to errorHandler.
     */
    public static void handleProofError(Session session, PhoneNumberProofTransactionImpl transaction, Consumer errorHandler, Exception exception) {
        if (exception instanceof CloudAPIException) {
            switch (((CloudAPIException) exception).getCode()) {
                case 5201: {
                    int errorCount = 0;
                    try {
                        errorCount = ((CloudAPIException) exception).getResponse().getInt("error_count");
                    } catch (JSONException ignored) {
                    }
                    // Written under the transaction's lock, so a reader holding the same lock sees
                    // the count together with the status change.
                    synchronized (transaction) {
                        transaction.errorCount = errorCount;
                    }
                    transaction.setStatus(PhoneNumberProofTransaction.Status.AuthCodeDoesNotMatch);
                    return;
                }
                case 5202:
                    transaction.setStatus(PhoneNumberProofTransaction.Status.Timeout);
                    return;
                case 5203:
                    postDelayedOnMain(() -> pollProofStatus(session, transaction, errorHandler), Config.getInstance().deviceAuthPollingInterval);
                    return;
                case 5204:
                    transaction.setStatus(PhoneNumberProofTransaction.Status.AuthCodeInvalidated);
                    return;
                default:
                    break;
            }
        }
        errorHandler.accept(exception);
    }

    /**
     * Same mapping as handleProofError for users without a session. A SocketTimeoutException also
     * schedules another poll instead of failing the proof.
     */
    public static void handleProofErrorWeak(AcquiredUserInfo acquiredUserInfo, WeakReference weakSelf, PhoneNumberProofTransactionImpl transaction, Consumer errorHandler,
            Exception exception) {
        if (exception instanceof CloudAPIException) {
            switch (((CloudAPIException) exception).getCode()) {
                case 5201: {
                    int errorCount = 0;
                    try {
                        errorCount = ((CloudAPIException) exception).getResponse().getInt("error_count");
                    } catch (JSONException ignored) {
                    }
                    synchronized (transaction) {
                        transaction.errorCount = errorCount;
                    }
                    transaction.setStatus(PhoneNumberProofTransaction.Status.AuthCodeDoesNotMatch);
                    return;
                }
                case 5202:
                    transaction.setStatus(PhoneNumberProofTransaction.Status.Timeout);
                    return;
                case 5203:
                    postDelayedOnMain(() -> pollProofStatusWeak(acquiredUserInfo, weakSelf, transaction, errorHandler), Config.getInstance().deviceAuthPollingInterval);
                    return;
                case 5204:
                    transaction.setStatus(PhoneNumberProofTransaction.Status.AuthCodeInvalidated);
                    return;
                default:
                    break;
            }
        } else if (exception instanceof SocketTimeoutException) {
            postDelayedOnMain(() -> pollProofStatusWeak(acquiredUserInfo, weakSelf, transaction, errorHandler), Config.getInstance().deviceAuthPollingInterval);
            return;
        }
        errorHandler.accept(exception);
    }

    /**
     * A non-member with join set goes to consent and registration, and without join gets
     * NonmemberException. A member who must accept updated conditions does so first. Otherwise the
     * phone proof runs and only a new device is registered for the existing userId.
     */
    private void onUserConnected(boolean join, AcquiredUserInfo acquiredUserInfo, Consumer completionHandler, Consumer errorHandler, boolean acknowledge, ConnectResponse response) {
        String uuid = response.uuid;
        if (uuid != null && uuid.length() > 0) {
            SessionStore.getInstance().setUuid(uuid);
        }
        if (!response.member) {
            if (join) {
                acknowledgeAndRegister(acquiredUserInfo, false, response.operationMode, completionHandler, errorHandler);
            } else {
                errorHandler.accept(new NonmemberException());
            }
        } else if (acknowledge && response.updateConditionsOfUse) {
            acknowledgeConditions(acquiredUserInfo, AcknowledgeConditionsOfUseReason.updated,
                    (terms, consent) -> acknowledgeUpdatedConditions(acquiredUserInfo, response, completionHandler, errorHandler, terms, consent), errorHandler);
        } else {
            String userId = response.userId;
            int operationMode = response.operationMode;
            if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
                requestUserMobileProof(acquiredUserInfo, false, null, null, userId, operationMode, completionHandler, errorHandler);
            } else {
                requestUserPhoneProof(acquiredUserInfo, false, null, null, userId, operationMode, completionHandler, errorHandler);
            }
        }
    }

    /**
     * A non-member response clears the local session. With join, the reload is posted and goes to
     * the new-user flow; without it, NonmemberException is reported. Otherwise the connect result
     * is applied, after an acknowledgement round trip if updated conditions must be accepted.
     */
    private void onSessionConnected(boolean join, boolean acknowledge, Consumer completionHandler, BiConsumer errorHandler, @val Session session, ConnectResponse response) {
        String uuid = response.uuid;
        if (uuid != null && uuid.length() > 0) {
            SessionStore.getInstance().setUuid(uuid);
        }
        if (!response.member) {
            clearSession();
            if (join) {
                postOnMainThread(() -> retryLoadSession(acknowledge, completionHandler, errorHandler));
            } else {
                errorHandler.accept(null, new NonmemberException());
            }
            return;
        }
        Runnable runnable = () -> applyConnectResult(response, session, completionHandler);
        if (acknowledge && response.updateConditionsOfUse) {
            BiConsumer<String, String> acknowledged = (terms, consent) -> sendAcknowledgement(session, runnable, errorHandler, terms, consent);
            acknowledgeConditions(null, AcknowledgeConditionsOfUseReason.updated, acknowledged, exception -> errorHandler.accept(session, exception));
        } else {
            runnable.run();
        }
    }

    /**
     * confirmed is always true, because the proof step before it is the confirmation.
     */
    public static void sendDeleteAccount(Consumer completionHandler, @val Consumer errorHandler, Session session) {
        new DeleteAccountRequest.Builder().userId(session.userId).deviceId(session.deviceId).confirmed(true).build().send(completionHandler, errorHandler);
    }

    /**
     * The local session is cleared only when the deleted ID is this device's. The boolean tells
     * the caller whether it must reconnect.
     */
    private void clearSessionIfMatches(@NonNull String deviceId, @NonNull Consumer completionHandler, EmptyResponse ignored) {
        boolean shouldClear = deviceId.equals(Session.current().deviceId);
        if (shouldClear) {
            clearSession();
        }
        postOnMainThread(() -> completionHandler.accept(shouldClear));
    }

    /**
     * The deleted ID is sent in place of the session's deviceId, so another device's registration
     * can be removed.
     */
    public static void sendDeleteAutoConnect(@NonNull String deviceId, Consumer completionHandler, @val Consumer errorHandler, Session session) {
        new DeleteAutoConnectRequest.Builder().userId(session.userId).deviceId(deviceId).build().send(completionHandler, errorHandler);
    }

    /**
     * Serves export results from the cache only for an auto-connect session with an IOException,
     * which includes SocketTimeoutException. Every requested ID must produce a result; otherwise
     * the original exception is reported. session may be null when the session itself could not be
     * set up.
     */
    public static void handleExportError(@NonNull String[] certificateIds, @NonNull byte[] signKey, @NonNull byte[] signCert, @NonNull BiConsumer completionHandler,
            Consumer errorHandler, Session session, Exception exception) {
        if (session != null && session.autoConnect && IOException.class.isAssignableFrom(exception.getClass())) {
            Holder result = new Holder<>(new ExportedCertificate[0]);
            CachedCertificate.read(cache -> {
                exportCachedCertificates(certificateIds, signKey, signCert, result, cache);
            });
            if (((ExportedCertificate[]) result.value).length == certificateIds.length) {
                postOnMainThread(() -> deliverCachedExportedCertificates(completionHandler, result));
                return;
            }
        }
        errorHandler.accept(exception);
    }

    /**
     * When cachedAll is set, the server omitted the key blobs, so cached blobs are used with each
     * item's fresh seed; otherwise the item's own key is used. If a key exchange key fails, the
     * certificate counts as failed. signKey is also set as each result's secret.
     */
    public static void exportCertificateKeys(@val Holder cachedAll, @val Holder cachedMap, @NonNull byte[] signKey, @NonNull byte[] signCert,
            @NonNull BiConsumer completionHandler, Consumer errorHandler, BiConsumer fallbackHandler, Session session, CertificateKeyResponse response) {
        List<ExportedCertificate> instances = new ArrayList<>();
        List<KeyResult> certSync = new ArrayList<>();
        Cloud cloud = new Cloud();
        byte[] rawKey = session.signChallenge(response.getChallenge());
        for (CertificateKeyItem item : response.getCertificates()) {
            byte[] key;
            if ((Boolean) cachedAll.value) {
                CachedCertificate cached = (CachedCertificate) ((Map) cachedMap.value).get(item.getId());
                key = cloud.exportCloudKey(signKey, cached.key, signCert, item.getSeed());
                byte[] cachedKmKey;
                byte[] kmKey;
                if (key != null && (cachedKmKey = cached.kmKey) != null) {
                    kmKey = cloud.exportCloudKey(signKey, cachedKmKey, signCert, item.getSeed());
                    if (kmKey == null) {
                        key = null;
                    }
                } else {
                    kmKey = null;
                }
                if (key != null) {
                    instances.add(ExportedCertificate.builder().setId(item.getId()).setCertificate(cached.certificate).setKey(key)
                            .setKmCertificate(cached.kmCertificate).setKmKey(kmKey).setSecret(signKey).build());
                }
            } else {
                key = cloud.exportCloudKey(signKey, item.getKey(), signCert, item.getSeed());
                byte[] kmKey;
                if (key != null && item.getKmKey() != null) {
                    kmKey = cloud.exportCloudKey(signKey, item.getKmKey(), signCert, item.getSeed());
                    if (kmKey == null) {
                        key = null;
                    }
                } else {
                    kmKey = null;
                }
                if (key != null) {
                    instances.add(ExportedCertificate.builder().setId(item.getId()).setCertificate(item.getCertificate()).setKey(key)
                            .setKmCertificate(item.getKmCertificate()).setKmKey(kmKey).setSecret(signKey).build());
                }
            }
            certSync.add(new KeyResult.Builder().id(item.getId()).success(key != null).challengeResponse(key != null ? rawKey : null).build());
        }
        Consumer<KeyResultResponse> onResponse = (res) -> onExportResult(certSync, instances, cachedAll, session, response, completionHandler, errorHandler, res);
        // If every certificate succeeded, a failure to report results goes to the fallback, which
        // can still serve the cache. With any failure, errors go straight to errorHandler.
        if (certSync.size() == instances.size()) {
            new KeyResultRequest.Builder().userId(session.userId).deviceId(session.deviceId).results(certSync.toArray(new KeyResult[0])).build()
                    .send(onResponse, exception -> fallbackHandler.accept(session, exception));
        } else {
            new KeyResultRequest.Builder().userId(session.userId).deviceId(session.deviceId).results(certSync.toArray(new KeyResult[0])).build()
                    .send(onResponse, errorHandler);
        }
    }

    /**
     * Signs the challenge and checks whether every requested certificate is cached. The match map
     * and flag are stored in the holders before the request is sent, because exportCertificateKeys
     * reads them. The cached flag lets the server omit the key blobs.
     */
    private void requestCertificateExport(@NonNull String[] certificateIds, @val Holder matches, @val Holder matchResult, BiConsumer completionHandler,
            BiConsumer errorHandler, Session session, CertificateChallengeResponse response) {
        byte[] rawKey = session.signChallenge(response.getChallenge());
        Map<String, CachedCertificate> info = collectCertificates(session, certificateIds);
        boolean matched = info.size() == certificateIds.length;
        matches.value = info;
        matchResult.value = matched;
        new CertificateKeyRequest.Builder().userId(session.userId).deviceId(session.deviceId).certificateIds(certificateIds).cached(matched)
                .challengeResponse(rawKey).purpose(CertificatePurpose.exportCert.value()).build()
                .send(keys -> completionHandler.accept(session, keys), exception -> errorHandler.accept(session, exception));
    }

    /**
     * Starts an export by fetching a challenge for the requested certificates. The session goes to
     * both callbacks.
     */
    public static void requestExportChallenge(@NonNull String[] certificateIds, BiConsumer completionHandler, BiConsumer errorHandler, Session session) {
        new CertificateChallengeRequest.Builder().userId(session.userId).deviceId(session.deviceId).certificateIds(certificateIds).build()
                .send(response -> completionHandler.accept(session, response), exception -> errorHandler.accept(session, exception));
    }

    /**
     * Online version of decryptCachedOffline, used by getCachedCertificate. The fail-count rules
     * are the same: reset on success, increment the last failure, and remove at the Config limit.
     */
    public static Boolean decryptCached(@NonNull String[] certificateIds, @NonNull byte[] keyInfo, @val Holder failed, @NonNull ISecureData passcode,
            @val Holder result, Map<String, CachedCertificate> cache) {
        HashSet<String> found = new HashSet<>(Arrays.asList(certificateIds));
        Cloud cloud = new Cloud();
        ExportedCertificate[] certificates = cache.values().stream()
                .filter(cert -> isRequested(found, cert)).filter(Client::hasSeed)
                .map(cert -> decryptCachedKey(cloud, keyInfo, failed, passcode, cert)).filter(Optional::isPresent)
                .map(Optional::get).toArray(size -> new ExportedCertificate[size]);
        for (ExportedCertificate certificate : certificates) {
            if (cache.containsKey(certificate.getId())) {
                CachedCertificate cached = cache.get(certificate.getId());
                cached.failCount = 0;
                cache.put(cached.id, cached);
            }
        }
        if (cache.containsKey(((CachedCertificate) failed.value).id)) {
            CachedCertificate cached = cache.get(((CachedCertificate) failed.value).id);
            cached.failCount++;
            cache.remove(cached.id);
            if (cached.failCount < Config.getInstance().cacheCertificateLimitErrorCount) {
                cache.put(cached.id, cached);
            }
        }
        result.value = certificates;
        return Boolean.TRUE;
    }

    /**
     * Certificate history filtered by uuid. Histories are posted on the main thread.
     */
    public static void fetchCertificateHistory(Consumer completionHandler, String uuid, @val Consumer errorHandler, Session session) {
        Consumer<CertificateHistoryResponse> received = (it) -> postOnMainThread(() -> completionHandler.accept(it.getHistories()));
        new CertificateHistoryRequest.Builder().userId(session.userId).deviceId(session.deviceId).uuid(uuid).build().send(received, errorHandler);
    }

    /**
     * Fetches the server's certificate list, passing the session along for the offline fallback.
     */
    public static void fetchCertificateList(BiConsumer completionHandler, BiConsumer errorHandler, Session session) {
        new CertificateListRequest.Builder().userId(session.userId).deviceId(session.deviceId).build()
                .send(response -> completionHandler.accept(session, response), exception -> errorHandler.accept(session, exception));
    }

    /**
     * Prunes stale or removed cache entries, stamps every info with the current date as its
     * download date, and rewrites the encrypted list info file. The list is returned with FALSE to
     * mark it as fresh from the server. A write failure is rethrown as a RuntimeException.
     */
    public static void onCertificateListReceived(BiConsumer completionHandler, Session session, CertificateListResponse response) {
        if (session.isCacheEnabled()) {
            CachedCertificate.update(cache -> {
                return pruneCachedCertificates(response, cache);
            });
        }
        CertificateInfo[] infos = response.getCertificates();
        File file = new File(Config.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates_List_Info.json");
        if (file.exists()) {
            file.delete();
        }
        for (CertificateInfo info : infos) {
            info.setDownloadDate(new Date());
        }
        byte[] bytes = new JsonSerializer().toJson(infos).toString().getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = CacheCrypto.getInstance().encrypt(bytes);
        try (FileOutputStream stream = new FileOutputStream(file, false)) {
            stream.write(encrypted);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        postOnMainThread(() -> completionHandler.accept(response.getCertificates(), Boolean.FALSE));
    }

    /**
     * For an auto-connect session with an IOException, builds the list from cached entries that
     * have a seed and delivers it with TRUE, but only if at least one exists. Otherwise the
     * original error is posted on the main thread.
     */
    public static void handleCertificateListError(BiConsumer completionHandler, Consumer errorHandler, Session session, Exception exception) {
        Holder infos = new Holder<>(new CertificateInfo[0]);
        if (session != null && session.autoConnect && IOException.class.isAssignableFrom(exception.getClass())) {
            CachedCertificate.read(cache -> {
                collectCachedCertificateInfos(infos, cache);
            });
            if (((CertificateInfo[]) infos.value).length > 0) {
                postOnMainThread(() -> deliverCachedCertificateInfos(completionHandler, infos));
                return;
            }
        }
        postOnMainThread(() -> errorHandler.accept(exception));
    }

    /**
     * For an auto-connect session with a network error, decrypts from the cache with signCert as
     * the passcode. A full set is delivered with TRUE. A wrong passcode reports the updated fail
     * count against the Config limit. Any other shortfall gives NotCachedCertificateException.
     */
    public static void handleCertificateError(@NonNull String[] certificateIds, @NonNull byte[] signCert, @NonNull ISecureData passcode,
            @NonNull BiConsumer completionHandler, @val Consumer errorHandler, Session session, Exception exception) {
        if (session != null && session.autoConnect && (IOException.class.isAssignableFrom(exception.getClass())
                || SocketTimeoutException.class.isAssignableFrom(exception.getClass()))) {
            Holder result = new Holder<>(new ExportedCertificate[0]);
            Holder failed = new Holder<>(new CachedCertificate());
            CachedCertificate.update(cache -> {
                return decryptCachedOffline(certificateIds, signCert, failed, passcode, result, cache);
            });
            if (((ExportedCertificate[]) result.value).length == certificateIds.length) {
                postOnMainThread(() -> deliverCachedCertificates(completionHandler, result));
                return;
            }
            if (((CachedCertificate) failed.value).id != null) {
                PinFailCount count = new PinFailCount();
                count.setCertificateId(((CachedCertificate) failed.value).id);
                count.setMaxErrorCount(Config.getInstance().cacheCertificateLimitErrorCount);
                count.setFailed(((CachedCertificate) failed.value).failCount);
                errorHandler.accept(new IncorrectPasscodeException(new PinFailCount[]{count}));
                return;
            }
            errorHandler.accept(new NotCachedCertificateException());
            return;
        }
        errorHandler.accept(exception);
    }

    /**
     * Decrypts each returned key with signCert and the item's seed, using cached blobs when
     * cachedAll is set. If a key exchange key fails, the certificate counts as failed. Results go
     * into the secure container, and the outcome is reported to the server before the caller is
     * notified.
     */
    public static void decryptCertificateKeys(@val Holder cachedAll, @val Holder cachedMap, @NonNull byte[] signCert, @NonNull ISecureData passcode,
            @NonNull BiConsumer completionHandler, @val Consumer errorHandler, BiConsumer fallbackHandler, Session session, CertificateKeyResponse response) {
        List<ExportedCertificate> instances = new ArrayList<>();
        List<KeyResult> certSync = new ArrayList<>();
        Cloud cloud = new Cloud();
        byte[] rawKey = session.signChallenge(response.getChallenge());
        for (CertificateKeyItem item : response.getCertificates()) {
            Cloud.ExportKey key;
            if ((Boolean) cachedAll.value) {
                CachedCertificate cached = (CachedCertificate) ((Map) cachedMap.value).get(item.getId());
                key = cloud.decryptCloudKey(cached.key, signCert, item.getSeed());
                byte[] cachedKmKey;
                Cloud.ExportKey kmKey;
                if (key != null && (cachedKmKey = cached.kmKey) != null) {
                    kmKey = cloud.decryptCloudKey(cachedKmKey, signCert, item.getSeed());
                    if (kmKey == null) {
                        key = null;
                    }
                } else {
                    kmKey = null;
                }
                if (key != null) {
                    instances.add(ExportedCertificate.builder().setId(cached.id).setCertificate(cached.certificate)
                            .setKey(passcode.setData(key.getPrivateKey())).setKmCertificate(cached.kmCertificate)
                            .setKmKey(kmKey != null ? passcode.setData(kmKey.getPrivateKey()) : null)
                            .setSecret(passcode.setData(key.getOutKey().clone())).build());
                }
            } else {
                key = cloud.decryptCloudKey(item.getKey(), signCert, item.getSeed());
                Cloud.ExportKey kmKey;
                if (key != null && item.getKmKey() != null) {
                    kmKey = cloud.decryptCloudKey(item.getKmKey(), signCert, item.getSeed());
                    if (kmKey == null) {
                        key = null;
                    }
                } else {
                    kmKey = null;
                }
                if (key != null) {
                    instances.add(ExportedCertificate.builder().setId(item.getId()).setCertificate(item.getCertificate())
                            .setKey(passcode.setData(key.getPrivateKey())).setKmCertificate(item.getKmCertificate())
                            .setKmKey(kmKey != null ? passcode.setData(kmKey.getPrivateKey()) : null)
                            .setSecret(passcode.setData(key.getOutKey().clone())).build());
                }
            }
            certSync.add(new KeyResult.Builder().id(item.getId()).success(key != null).challengeResponse(key != null ? rawKey : null).build());
        }
        Consumer<KeyResultResponse> onResponse = (res) -> onCertificateResult(certSync, instances, cachedAll, session, response, completionHandler, errorHandler, res);
        // If every certificate succeeded, a failure to report results falls back to the offline
        // cache; otherwise it is a plain error.
        if (certSync.size() == instances.size()) {
            new KeyResultRequest.Builder().userId(session.userId).deviceId(session.deviceId).results(certSync.toArray(new KeyResult[0])).build()
                    .send(onResponse, exception -> fallbackHandler.accept(session, exception));
        } else {
            new KeyResultRequest.Builder().userId(session.userId).deviceId(session.deviceId).results(certSync.toArray(new KeyResult[0])).build()
                    .send(onResponse, errorHandler);
        }
    }

    /**
     * Same as requestCertificateExport, but the purpose is supplied by the caller and stored in
     * the key request.
     */
    private void requestCertificateKeys(@NonNull String[] certificateIds, @val Holder matches, @val Holder matchResult, @NonNull CertificatePurpose purpose,
            BiConsumer completionHandler, BiConsumer errorHandler, Session session, CertificateChallengeResponse response) {
        byte[] rawKey = session.signChallenge(response.getChallenge());
        Map<String, CachedCertificate> info = collectCertificates(session, certificateIds);
        boolean matched = info.size() == certificateIds.length;
        matches.value = info;
        matchResult.value = matched;
        new CertificateKeyRequest.Builder().userId(session.userId).deviceId(session.deviceId).certificateIds(certificateIds).cached(matched)
                .challengeResponse(rawKey).purpose(purpose.value()).build()
                .send(keys -> completionHandler.accept(session, keys), exception -> errorHandler.accept(session, exception));
    }

    /**
     * Only one CertificateInfo was sent, so only the first seed and ID are used. The private key
     * and any key exchange key are encrypted with signCert, signRand and the seed, then
     * registered. Any encryption failure yields an IncorrectPasscodeException with no fail counts.
     */
    public static void uploadCertificate(@NonNull byte[] signCert, @NonNull byte[] privateKey, @NonNull byte[] signRand, @Nullable byte[] cloudKey,
            @val Consumer errorHandler, CertificateInfo info, @NonNull byte[] certificate, @Nullable byte[] extra, CertificateImportHandler notify,
            Session session, CertificateSeedResponse response) {
        byte[] seed = response.getItems()[0].getSeed();
        String id = response.getItems()[0].getId();
        Cloud cloud = new Cloud();
        byte[] encryptedKey = cloud.encryptCloudKey(signCert, privateKey, signRand, seed);
        byte[] encryptedKmKey;
        if (encryptedKey != null && cloudKey != null) {
            encryptedKmKey = cloud.encryptCloudKey(signCert, cloudKey, signRand, seed);
        } else {
            encryptedKmKey = null;
        }
        if (encryptedKey != null && (cloudKey == null || encryptedKmKey != null)) {
            Certificate prepared = Certificate.builder().setId(id).setSubject(info.getSubject()).setIssuer(info.getIssuer())
                    .setSerial(info.getSerial()).setObjectId(info.getObjectId()).setNotBefore(info.getNotBefore()).setNotAfter(info.getNotAfter())
                    .setCertificate(certificate).setKey(encryptedKey).setKmCertificate(extra).setKmKey(encryptedKmKey).setSeed(seed).build();
            new RegisterCertificateRequest.Builder().userId(session.userId).deviceId(session.deviceId).certificates(new Certificate[]{prepared}).build()
                    .send(registered -> notify.onImported(session, prepared, registered), errorHandler);
            return;
        }
        errorHandler.accept(new IncorrectPasscodeException(null));
    }

    /**
     * Requests a seed and ID for one certificate before it is uploaded.
     */
    public static void requestCertificateSeed(CertificateInfo info, BiConsumer completionHandler, @val Consumer errorHandler, Session session) {
        new CertificateSeedRequest.Builder().userId(session.userId).deviceId(session.deviceId).certificateInfos(new CertificateInfo[]{info}).build()
                .send(response -> completionHandler.accept(session, response), errorHandler);
    }

    /**
     * Removes cached entries whose updatedAt differs from the server's and entries the server no
     * longer lists. For example, a cache of {A at t1, B} against a server list [A at t2, C] loses
     * both A and B and returns true.
     */
    public static Boolean pruneCachedCertificates(CertificateListResponse response, Map<String, CachedCertificate> cache) {
        HashSet<String> found = new HashSet<>(response.getCertificates().length);
        CertificateInfo[] infos = response.getCertificates();
        boolean changed = false;
        for (CertificateInfo info : infos) {
            CachedCertificate cached = cache.get(info.getId());
            if (cached != null && !cached.updatedAt.equals(info.getUpdatedAt())) {
                cache.remove(info.getId());
                changed = true;
            }
            found.add(info.getId());
        }
        Iterator<CachedCertificate> iterator = cache.values().iterator();
        while (iterator.hasNext()) {
            CachedCertificate cached = iterator.next();
            if (!found.contains(cached.id)) {
                iterator.remove();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * After the updated conditions are accepted, proves the phone number and registers only a new
     * device for the existing userId.
     */
    private void proveAfterAcknowledgement(AcquiredUserInfo acquiredUserInfo, ConnectResponse response, Consumer completionHandler, Consumer errorHandler, EmptyResponse ignored) {
        String userId = response.userId;
        int operationMode = response.operationMode;
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestUserMobileProof(acquiredUserInfo, false, null, null, userId, operationMode, completionHandler, errorHandler);
        } else {
            requestUserPhoneProof(acquiredUserInfo, false, null, null, userId, operationMode, completionHandler, errorHandler);
        }
    }

    /**
     * Sends the accepted terms and consent for an existing user before the proof continues.
     */
    private void acknowledgeUpdatedConditions(AcquiredUserInfo acquiredUserInfo, ConnectResponse response, Consumer completionHandler, Consumer errorHandler, String terms,
            String consent) {
        Consumer<EmptyResponse> acknowledged = (it) -> proveAfterAcknowledgement(acquiredUserInfo, response, completionHandler, errorHandler, it);
        new AcknowledgeConditionsRequest.Builder().userId(response.userId).terms(terms).consent(consent).build().send(acknowledged, errorHandler);
    }

    /**
     * Caches the certificate exactly as it was sent, including encrypted keys, with updatedAt from
     * the server's response. The seed is kept only when seed caching is enabled.
     */
    public static Boolean cacheImportedCertificate(Certificate prepared, RegisterCertificateResponse response, Session session, Map<String, CachedCertificate> cache) {
        CachedCertificate.Builder builder = new CachedCertificate.Builder();
        builder.id = prepared.getId();
        builder.certificate = prepared.getCertificate();
        builder.key = prepared.getKey();
        builder.kmCertificate = prepared.getKmCertificate();
        builder.kmKey = prepared.getKmKey();
        builder.updatedAt = response.getUpdatedAt();
        if (session.isSeedCacheEnabled()) {
            builder.seed = prepared.getSeed();
        }
        cache.put(prepared.getId(), builder.build());
        return Boolean.TRUE;
    }

    /**
     * Only name and phone number are copied into UserInfo. Delivered on the main thread.
     */
    public static void onUserInfoReceived(Consumer completionHandler, UserInfoResponse response) {
        UserInfo.UserInfoBuilder builder = UserInfo.builder();
        builder.name = response.getName();
        String phoneNumber = builder.phoneNumber = response.getPhoneNumber();
        UserInfo info = new UserInfo(builder.name, phoneNumber);
        postOnMainThread(() -> completionHandler.accept(info));
    }

    /**
     * Missing flags become false, and any time that is not exactly four characters becomes "0000".
     * For example, an endTime of "900" is delivered as "0000".
     */
    public static void onSecureSettingReceived(Consumer completionHandler, SecureSettingResponse response) {
        Boolean useWeekend = Optional.ofNullable(response.getUseWeekend()).orElse(Boolean.FALSE);
        Boolean useAllDay = Optional.ofNullable(response.getUseAllDay()).orElse(Boolean.FALSE);
        String from = Optional.ofNullable(response.startTime).filter(it -> it.length() == 4).orElse("0000");
        String to = Optional.ofNullable(response.endTime).filter(it -> it.length() == 4).orElse("0000");
        SecureSetting setting = new SecureSetting(useWeekend, useAllDay, from, to);
        postOnMainThread(() -> completionHandler.accept(setting));
    }

    /**
     * Used by decryptCached to keep only requested IDs.
     */
    public static boolean isRequested(@val HashSet found, CachedCertificate cert) {
        return found.contains(cert.id);
    }

    /**
     * Entries without a seed are skipped, because decryption needs the seed.
     */
    public static boolean hasSeed(CachedCertificate certificate) {
        return certificate.seed != null;
    }

    /**
     * Online version of decryptCachedKeyOffline with the same rules. A null from decryptCloudKey
     * marks the entry as failed. Decrypted keys go into the secure container.
     */
    public static Optional<ExportedCertificate> decryptCachedKey(@val Cloud cloud, @NonNull byte[] keyInfo, @val Holder failed, @NonNull ISecureData passcode,
            CachedCertificate cached) {
        Cloud.ExportKey key = cloud.decryptCloudKey(cached.key, keyInfo, cached.seed);
        if (key == null) {
            failed.value = cached;
            return Optional.empty();
        }
        byte[] kmKey = cached.kmKey;
        Cloud.ExportKey kmExportKey;
        if (kmKey != null) {
            kmExportKey = cloud.decryptCloudKey(kmKey, keyInfo, cached.seed);
            if (kmExportKey == null) {
                failed.value = cached;
                return Optional.empty();
            }
        } else {
            kmExportKey = null;
        }
        return Optional.of(ExportedCertificate.builder().setId(cached.id).setCertificate(cached.certificate)
                .setKey(passcode.setData(key.getPrivateKey())).setKmCertificate(cached.kmCertificate)
                .setKmKey(kmExportKey != null ? passcode.setData(kmExportKey.getPrivateKey()) : null)
                .setSecret(passcode.setData(key.getOutKey().clone())).build());
    }

    /**
     * TRUE marks decrypted certificates as coming from the local cache.
     */
    public static void deliverCachedCertificates(@NonNull BiConsumer completionHandler, @val Holder holder) {
        completionHandler.accept(holder.value, Boolean.TRUE);
    }

    /**
     * Same as cacheExportResponse, applied after getCertificate succeeds with keys sent by the
     * server.
     */
    public static Boolean cacheCertificateResponse(CertificateKeyResponse response, Session session, Map<String, CachedCertificate> cache) {
        for (CertificateKeyItem item : response.getCertificates()) {
            CachedCertificate.Builder builder = new CachedCertificate.Builder();
            builder.id = item.getId();
            builder.certificate = item.getCertificate();
            builder.key = item.getKey();
            builder.kmCertificate = item.getKmCertificate();
            builder.kmKey = item.getKmKey();
            builder.updatedAt = item.getUpdatedAt();
            if (session.isSeedCacheEnabled()) {
                builder.seed = item.getSeed();
            }
            cache.put(item.getId(), builder.build());
        }
        return Boolean.TRUE;
    }

    /**
     * Same decision as onExportResult, for decrypted rather than exported keys.
     */
    public static void onCertificateResult(List<KeyResult> certSync, List<ExportedCertificate> instances, @val Holder cachedAll, Session session,
            CertificateKeyResponse keys, @NonNull BiConsumer completionHandler, @val Consumer errorHandler, KeyResultResponse response) {
        if (certSync.size() == instances.size()) {
            if (!(Boolean) cachedAll.value && session.isCacheEnabled()) {
                CachedCertificate.update(cache -> {
                    return cacheCertificateResponse(keys, session, cache);
                });
            }
            postOnMainThread(() -> completionHandler.accept(instances.toArray(new ExportedCertificate[0]), Boolean.FALSE));
        } else {
            errorHandler.accept(new IncorrectPasscodeException(response.getPinFailCounts()));
        }
    }

    /**
     * Offline export uses the cached seed, whereas the online path uses the seed in the fresh
     * server response. A failed key exchange key rejects the whole entry.
     */
    public static Optional<ExportedCertificate> exportCachedKey(@val Cloud cloud, @NonNull byte[] signKey, @NonNull byte[] signCert, CachedCertificate cached) {
        byte[] key = cloud.exportCloudKey(signKey, cached.key, signCert, cached.seed);
        if (key == null) {
            return Optional.empty();
        }
        byte[] cachedKmKey = cached.kmKey;
        byte[] kmKey;
        if (cachedKmKey != null) {
            kmKey = cloud.exportCloudKey(signKey, cachedKmKey, signCert, cached.seed);
            if (kmKey == null) {
                return Optional.empty();
            }
        } else {
            kmKey = null;
        }
        return Optional.of(ExportedCertificate.builder().setId(cached.id).setCertificate(cached.certificate).setKey(key)
                .setKmCertificate(cached.kmCertificate).setKmKey(kmKey).setSecret(signKey).build());
    }

    /**
     * Stores every requested cached entry that exports successfully. handleExportError compares
     * the count with the request to decide on the fallback.
     */
    public static void exportCachedCertificates(@NonNull String[] certificateIds, @NonNull byte[] signKey, @NonNull byte[] signCert, @val Holder result,
            Map<String, CachedCertificate> cache) {
        HashSet<String> found = new HashSet<>(Arrays.asList(certificateIds));
        Cloud cloud = new Cloud();
        result.value = cache.values().stream().filter(cert -> isRequestedForExport(found, cert))
                .filter(Client::hasSeedForExport).map(cert -> exportCachedKey(cloud, signKey, signCert, cert))
                .filter(Optional::isPresent).map(Optional::get).toArray(size -> new ExportedCertificate[size]);
    }

    /**
     * Replaces the cached entries with the re-encrypted keys. All of them get the updatedAt from
     * the change response, so the next list fetch sees them as current.
     */
    public static Boolean cacheChangedKeys(List<CertificateKey> keys, ChangePinResponse response, Session session, Map<String, CachedCertificate> cache) {
        for (CertificateKey key : keys) {
            CachedCertificate.Builder builder = new CachedCertificate.Builder();
            builder.id = key.getId();
            builder.certificate = key.getCertificate();
            builder.key = key.getKey();
            builder.kmCertificate = key.getKmCertificate();
            builder.kmKey = key.getKmKey();
            builder.updatedAt = response.getUpdatedAt();
            if (session.isSeedCacheEnabled()) {
                builder.seed = key.getSeed();
            }
            cache.put(key.getId(), builder.build());
        }
        return Boolean.TRUE;
    }

    /**
     * Commits the PIN change only when every certificate converted. Otherwise it reports the
     * server's PIN fail counts and sends no ChangePinRequest.
     */
    public static void onChangePinResult(List<KeyResult> certSync, List<CertificateKey> instances, @val Consumer errorHandler, Session session,
            KeyChangeHandler notify, KeyResultResponse response) {
        if (certSync.size() != instances.size()) {
            errorHandler.accept(new IncorrectPasscodeException(response.getPinFailCounts()));
            return;
        }
        new ChangePinRequest.Builder().userId(session.userId).deviceId(session.deviceId)
                .keys(instances.toArray(new CertificateKey[0])).build()
                .send(changed -> notify.onKeysChanged(session, instances, changed), errorHandler);
    }

    /**
     * Offline certificate list: entries with a seed that parse into CertificateInfo.
     */
    public static void collectCachedCertificateInfos(Holder infos, Map<String, CachedCertificate> cache) {
        infos.value = cache.values().stream().filter(Client::hasSeedForInfo).map(Client::toCertificateInfo).filter(Optional::isPresent)
                .map(Optional::get).toArray(size -> new CertificateInfo[size]);
    }

    /**
     * Used after a stored session reconnects. If the server reports auto-connect off, the saved
     * session is dropped. The operation mode is updated and the session saved before the caller
     * gets it.
     */
    public static void applyConnectResult(ConnectResponse response, @val Session session, Consumer completionHandler) {
        if (!response.autoConnect) {
            SessionStore.getInstance().setSavedSession(null);
            session.autoConnect = false;
        }
        session.operationMode = response.operationMode;
        session.save();
        completionHandler.accept(session);
    }

    /**
     * On success the continuation runs. A failure is reported together with the session.
     */
    public static void sendAcknowledgement(@val Session session, Runnable completionHandler, BiConsumer errorHandler, String terms, String consent) {
        new AcknowledgeConditionsRequest.Builder().userId(session.userId).terms(terms).consent(consent).build()
                .send(ignored -> completionHandler.run(), exception -> errorHandler.accept(session, exception));
    }

    /**
     * Needs non-null values, plus a name and phone number that are not blank after trimming;
     * anything else gives InvalidInputException. Valid input continues with a connect by identity.
     */
    private void acceptUserInfoDetails(Consumer errorHandler, boolean join, boolean acknowledge, Consumer completionHandler, String name, String phoneNumber, Date birthDay,
            boolean autoConnect) {
        if (name != null && phoneNumber != null && birthDay != null && name.trim().length() > 0 && phoneNumber.trim().length() > 0) {
            AcquiredUserInfo.AcquiredUserInfoBuilder infoBuilder = AcquiredUserInfo.builder();
            infoBuilder.name = name;
            infoBuilder.phoneNumber = phoneNumber;
            infoBuilder.birthday = birthDay;
            infoBuilder.autoConnect = autoConnect;
            connectWithUserInfo(new AcquiredUserInfo(name, phoneNumber, birthDay, autoConnect), join, acknowledge, completionHandler, errorHandler);
            return;
        }
        errorHandler.accept(new InvalidInputException());
    }

    /**
     * Builds and saves the new session from the server's deviceId and the locally generated
     * CloudCore. The session is also kept as the saved session only when auto-connect was chosen,
     * so runSession can resume it later.
     */
    private void onDeviceRegistered(String userId, CloudCore core, int operationMode, AcquiredUserInfo acquiredUserInfo, Consumer completionHandler,
            RegisterDeviceResponse response) {
        if (delegate == null) {
            return;
        }
        Session session = new Session(userId, response.getDeviceId(), core, operationMode, acquiredUserInfo.isAutoConnect()).save();
        if (session.autoConnect) {
            SessionStore.getInstance().setSavedSession(session);
        }
        completionHandler.accept(session);
    }

    /**
     * Bill trail used by the legacy path after withSession.
     */
    public static void sendBillTrailAfterConnect(@NonNull String recipientId, int industry, Consumer completionHandler, @val Consumer errorHandler, Session session) {
        new BillTrailRequest.Builder().userId(session.userId).deviceId(session.deviceId).type("sign").recipientId(recipientId).industry(industry)
                .build().send(completionHandler, errorHandler);
    }

    /**
     * Updates the secure setting for the user; the request is keyed by userId only.
     */
    public static void sendSecureSetting(@NonNull boolean useWeekend, @NonNull boolean useAllDay, @NonNull String from, @NonNull String to,
            Consumer completionHandler, @val Consumer errorHandler, Session session) {
        new UpdateSecureSettingRequest.Builder().userId(session.userId).useWeekend(useWeekend).useAllDay(useAllDay).startTime(from).endTime(to)
                .build().send(completionHandler, errorHandler);
    }

    /**
     * Asks the server to unlock the listed certificates for this device.
     */
    public static void sendUnlockCertificates(String[] certificateIds, Consumer completionHandler, @val Consumer errorHandler, Session session) {
        new UnlockCertificateRequest.Builder().userId(session.userId).deviceId(session.deviceId).certificateIds(certificateIds).build()
                .send(completionHandler, errorHandler);
    }

    /**
     * Changes the pin of the certificates.
     *
     * @param certificateIds List of certificate IDs.
     * @param keyInfo Current pin of the certificates.
     * @param newPass New pin of the certificates.
     * @param completionHandler Handler to get notified on the completed event.
     * @param errorHandler Handler to receive internal error.
     */
    public void changePin(@NonNull String[] certificateIds, @NonNull byte[] keyInfo, @NonNull byte[] newPass, @NonNull Runnable completionHandler,
            @NonNull Consumer<Exception> errorHandler) {
        // The new PIN is checked locally before any network call. The chain is: session, prepare
        // with a challenge, re-encryption in changeCloudKeys, per-certificate results, then the
        // change request. When caching is on, the cache is updated before completion is posted.
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        try {
            isValidPin(newPass);
        } catch (Exception exception) {
            eh.accept(exception);
            return;
        }
        KeyChangeHandler notify = (session, prepared, response) -> {
            if (session.isCacheEnabled()) {
                CachedCertificate.update((dict) -> {
                    return cacheChangedKeys(prepared, response, session, dict);
                });
            }
            postOnMainThread(completionHandler);
        };
        BiConsumer<Session, ChangePinPrepareResponse> excSuccess = (session, response) -> changeCloudKeys(keyInfo, newPass, eh, notify,
                session, response);
        withSession(false, true, (session) -> {
            requestChangePin(certificateIds, excSuccess, eh, session);
        }, eh);
    }

    /**
     * True when runSession resumed a valid stored session, and false when none exists or the
     * server reports a non-member.
     */
    public void checkConnect(Consumer<Boolean> completionHandler, Consumer<Exception> errorHandler) {
        runSession((session) -> completionHandler.accept(session != null), errorHandler);
    }

    public void connect(Runnable completionHandler, Consumer<Exception> errorHandler) {
        // join is true, so with no stored session the user is asked for details and registered.
        withSession(true, true, (session) -> postOnMainThread(() -> completionHandler.run()), errorHandler);
    }

    /**
     * Deletes the account.
     * @param completionHandler Handler to get notified on the completed event.
     * @param errorHandler Handler to receive internal error.
     */
    public void deleteAccount(@NonNull Runnable completionHandler, @NonNull Consumer<Exception> errorHandler) {
        // Requires a completed phone proof, then deletes the account and clears all local session
        // data before posting completion.
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        Consumer<EmptyResponse> excAndDel = (it) -> clearAndRunDone(completionHandler, it);
        Consumer<Session> excSuccess = (session) -> sendDeleteAccount(excAndDel, eh, session);
        withSession(false, false, (session) -> {
            deleteAccountByMethod(excSuccess, eh, session);
        }, eh);
    }

    public void deleteAutoConnect(@NonNull String autoConnectId, @NonNull Consumer<Boolean> completionHandler,
            @NonNull Consumer<Exception> errorHandler) {
        // Always asks for updated conditions when the server requires it.
        deleteAutoConnectDevice(autoConnectId, true, completionHandler, errorHandler);
    }

    /**
     * Deletes the certificate.
     * @param certificateIds List of certificate IDs.
     * @param completionHandler Handler to get notified on the completed event.
     * @param errorHandler Handler to receive internal error.
     */
    public void deleteCertificate(@NonNull String[] certificateIds, @NonNull Runnable completionHandler,
            @NonNull Consumer<Exception> errorHandler) {
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        // After the server deletes them, matching cache entries are removed. update receives true
        // only when at least one entry was actually removed.
        BiConsumer<Session, EmptyResponse> excSuccess = (session, response) -> {
            if (session.isCacheEnabled()) {
                CachedCertificate.update((data) -> {
                    int removed = 0;
                    for (String id : certificateIds) {
                        if (data.remove(id) != null) {
                            removed++;
                        }
                    }
                    return removed != 0;
                });
            }
            postOnMainThread(completionHandler);
        };
        withSession(false, true, (session) -> {
            sendDeleteCertificates(certificateIds, excSuccess, eh, session);
        }, eh);
    }

    /**
     * Exports the private keys of certificate.
     *
     * @param certificateIds List of certificate IDs.
     * @param signCert Passcode the keys are protected with.
     * @param signKey Passcode the keys are exported with.
     * @param completionHandler Handler to receive the array of {@link ExportedCertificate}.
     * @param errorHandler Handler to receive internal error.
     */
    public void exportCertificate(@NonNull String[] certificateIds, @NonNull byte[] signCert, @NonNull byte[] signKey,
            @NonNull BiConsumer<ExportedCertificate[], Boolean> completionHandler, @NonNull Consumer<Exception> errorHandler) {
        // The chain is: session, challenge, key request, export and result report. The holders
        // pass the cached state from the key request step to the export step. loadSession's error
        // also goes to the fallback, so a network error while resuming can be served from the
        // cache.
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        BiConsumer<Session, Exception> fallback = (session, exception) -> handleExportError(certificateIds, signKey, signCert, completionHandler, eh,
                session, exception);
        Holder cachedAll = new Holder<>(Boolean.FALSE);
        Holder cachedMap = new Holder<>(null);
        BiConsumer<Session, CertificateKeyResponse> notify = (session, response) -> exportCertificateKeys(cachedAll, cachedMap, signKey, signCert,
                completionHandler, eh, fallback, session, response);
        BiConsumer<Session, CertificateChallengeResponse> fetch = (session, response) -> requestCertificateExport(certificateIds, cachedMap, cachedAll,
                notify, fallback, session, response);
        loadSession(false, true, (session) -> {
            requestExportChallenge(certificateIds, fetch, fallback, session);
        }, fallback);
    }

    public void getAutoConnectInfo(@NonNull Consumer<AutoConnectDevice[]> completionHandler,
            @NonNull Consumer<Exception> errorHandler) {
        // Devices are posted on the main thread, and errors are wrapped the same way.
        Consumer<AutoConnectInfoResponse> excOnM = (it) -> postOnMainThread(() -> completionHandler.accept(it.getDevices()));
        Consumer<Exception> excepthandler = wrapOnMainThread(errorHandler);
        withSession(false, true, (session) -> {
            fetchAutoConnectInfo(excOnM, excepthandler, session);
        }, excepthandler);
    }

    /**
     * Retrieves the private keys of certificate.
     * @param certificateIds List of certificate IDs.
     * @param signCert Passcode the keys are protected with.
     * @param passcode Secure data container receiving the decrypted keys.
     * @param completionHandler Handler to receive the array of {@link ExportedCertificate}.
     * @param errorHandler Handler to receive internal error.
     */
    public void getCertificate(@NonNull String[] certificateIds, @NonNull byte[] signCert, @NonNull ISecureData passcode,
            @NonNull BiConsumer<ExportedCertificate[], Boolean> completionHandler, @NonNull Consumer<Exception> errorHandler) {
        // Uses the getCert purpose in the key request.
        getCertificateWithPurpose(certificateIds, signCert, CertificatePurpose.getCert, passcode, completionHandler, errorHandler);
    }

    /**
     * Gets the list of registered certificates.
     *
     * @param completionHandler Handler to receive the fetched list of {@link CertificateInfo}.
     * @param errorHandler Handler receiving internal error.
     */
    public void getCertificateListInfo(BiConsumer<CertificateInfo[], Boolean> completionHandler, Consumer<Exception> errorHandler) {
        // join is true, so fetching the list can start a registration when no session exists.
        // Offline fallback and error posting happen in handleCertificateListError.
        BiConsumer<Session, CertificateListResponse> acceptor = (session, res) -> onCertificateListReceived(completionHandler, session, res);
        BiConsumer<Session, Exception> errHandler = (session, exception) -> handleCertificateListError(completionHandler, errorHandler, session,
                exception);
        loadSession(true, true, (session) -> {
            fetchCertificateList(acceptor, errHandler, session);
        }, errHandler);
    }

    /**
     * Gets the list of cached certificate list info.
     *
     * @return Array of {@link CertificateInfo}.
     */
    public CertificateInfo[] getCertificateListInfoCache() {
        // Reads the encrypted list info file written by onCertificateListReceived, with no network
        // call.
        return CertificateInfoCache.load();
    }

    public void getCertificateWithPurpose(@NonNull String[] certificateIds, @NonNull byte[] signCert, @NonNull CertificatePurpose purpose,
            @NonNull ISecureData passcode, @NonNull BiConsumer<ExportedCertificate[], Boolean> completionHandler,
            @NonNull Consumer<Exception> errorHandler) {
        // Same chain as exportCertificate, but keys are decrypted into the secure container, and
        // the offline fallback is handleCertificateError.
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        BiConsumer<Session, Exception> fallback = (session, exception) -> handleCertificateError(certificateIds, signCert, passcode, completionHandler, eh,
                session, exception);
        Holder cachedAll = new Holder<>(Boolean.FALSE);
        Holder cachedMap = new Holder<>(null);
        BiConsumer<Session, CertificateKeyResponse> notify = (session, response) -> decryptCertificateKeys(cachedAll, cachedMap, signCert, passcode,
                completionHandler, eh, fallback, session, response);
        BiConsumer<Session, CertificateChallengeResponse> fetch = (session, response) -> requestCertificateKeys(certificateIds, cachedMap, cachedAll,
                purpose, notify, fallback, session, response);
        loadSession(false, true, (session) -> {
            requestCertificateChallenge(certificateIds, fetch, fallback, session);
        }, fallback);
    }

    /**
     * Gets the connect history.
     * @param completionHandler Handler to receive the array of {@link Date}.
     * @param errorHandler Handler to receive internal error.
     */
    public void getConnectHistory(@NonNull Consumer<Date[]> completionHandler, @NonNull Consumer<Exception> errorHandler) {
        // Dates are posted on the main thread.
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        Consumer<ConnectHistoryResponse> eA = (it) -> postOnMainThread(() -> completionHandler.accept(it.getDates()));
        withSession(false, true, (session) -> {
            fetchConnectHistory(eA, eh, session);
        }, eh);
    }

    /**
     * fetchSecureSetting posts the result on the main thread.
     */
    public void getSecureSetting(Consumer<SecureSetting> completionHandler, Consumer<Exception> errorHandler) {
        Consumer<Exception> excepthandler = wrapOnMainThread(errorHandler);
        withSession(false, true, (session) -> {
            fetchSecureSetting(completionHandler, excepthandler, session);
        }, excepthandler);
    }

    /**
     * Gets the user history.
     * @param completionHandler Handler to receive the array of {@link UserHistory}.
     * @param errorHandler Handler to receive internal error.
     */
    public void getUserHistory(Consumer<UserHistory[]> completionHandler, Consumer<Exception> errorHandler) {
        // Does not register a new user; asks for updated conditions if the server requires it.
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        withSession(false, true, (session) -> {
            fetchUserHistory(completionHandler, eh, session);
        }, eh);
    }

    /**
     * Gets the information of user.
     * @param completionHandler Handler to receive the {@link UserInfo}.
     * @param errorHandler Handler to receive internal error.
     */
    public void getUserInfo(Consumer<UserInfo> completionHandler, Consumer<Exception> errorHandler) {
        // Uses runSession, so it never prompts or registers. With no stored session, the caller
        // gets null.
        runSession((session) -> {
            fetchUserInfo(completionHandler, errorHandler, session);
        }, errorHandler);
    }

    /**
     * Registers the certificate.
     *
     * @param certificate Certificate bytes to import.
     * @param privateKey Private key bytes of the certificate.
     * @param extra Key exchange certificate bytes, or <code>null</code>.
     * @param cloudKey Key exchange private key bytes, or <code>null</code>.
     * @param signCert Password verified against the private keys.
     * @param signRand Pin used to store the keys in Cloud server.
     * @param completionHandler Handler to receive completion event.
     * @param errorHandler Handler to receive internal error.
     */
    public void importCertificate(@NonNull byte[] certificate, @NonNull byte[] privateKey, @Nullable byte[] extra, @Nullable byte[] cloudKey,
            @NonNull byte[] signCert, @NonNull byte[] signRand, @NonNull Runnable completionHandler, @NonNull Consumer<Exception> errorHandler) {
        // Local checks run in order before any request: the PIN policy, the passcode against the
        // private key, the same for any key exchange key, then certificate parsing. Each failure
        // is reported through the wrapped handler.
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        try {
            isValidPin(signRand);
        } catch (Exception exception) {
            eh.accept(exception);
            return;
        }
        if (!Cloud.verify(privateKey, signCert)) {
            eh.accept(new IncorrectPasscodeException(null));
            return;
        }
        if (cloudKey != null && !Cloud.verify(cloudKey, signCert)) {
            eh.accept(new IncorrectPasscodeException(null));
            return;
        }
        CertificateInfo info;
        try {
            info = CertificateInfo.from(certificate);
        } catch (Exception exception) {
            eh.accept(exception);
            return;
        }
        CertificateImportHandler notify = (session, prepared, res) -> {
            if (session.isCacheEnabled()) {
                CachedCertificate.update((dict) -> {
                    return cacheImportedCertificate(prepared, res, session, dict);
                });
            }
            postOnMainThread(completionHandler);
        };
        BiConsumer<Session, CertificateSeedResponse> excSuccess = (session, response) -> uploadCertificate(signCert, privateKey, signRand, cloudKey, eh,
                info, certificate, extra, notify, session, response);
        withSession(true, true, (session) -> {
            requestCertificateSeed(info, excSuccess, eh, session);
        }, eh);
    }

    /**
     * Checks if the pin meets the required policy.
     *
     * @param pin Pin bytes to check.
     * @return <code>true</code> on success (should always be <code>true</code>)
     * @throws InvalidPinException Exception on invalid pins.
     */
    public boolean isValidPin(byte[] pin) throws InvalidPinException {
        // A PIN must be exactly 6 bytes; a null or any other length gives code 10001.
        if (pin == null || pin.length != 6) {
            throw new InvalidPinException(10001);
        }

        // Counts consecutive equal pairs and resets on any change. Two in a row means three equal
        // bytes and gives code 10002. For example, "111234" reaches 2 at the second pair, while
        // "112233" never exceeds 1.
        int point = 0;
        for (int i = 0; i < pin.length - 1; i++) {
            if (pin[i] == pin[i + 1]) {
                point++;
            } else if (point > 0) {
                point = 0;
            }
            if (point == 2) {
                throw new InvalidPinException(10002);
            }
        }

        // Counts consecutive ascending steps of one byte value. Three ascending bytes give code
        // 10003. For example, "123890" fails at the third byte, while "135790" passes.
        point = 0;
        for (int i = 0; i < pin.length - 1; i++) {
            if (pin[i] == (pin[i + 1] - 1)) {
                point++;
            } else if (point > 0) {
                point = 0;
            }
            if (point == 2) {
                throw new InvalidPinException(10003);
            }
        }

        // The same run check for descending steps, such as "321": three descending bytes also give
        // code 10003.
        point = 0;
        for (int i = 0; i < pin.length - 1; i++) {
            if (pin[i] == (pin[i + 1] + 1)) {
                point++;
            } else if (point > 0) {
                point = 0;
            }
            if (point == 2) {
                throw new InvalidPinException(10003);
            }
        }

        return true;
    }

    /**
     * Sets the Delegate for this Client.
     *
     * @param delegate Delegate which Client acquires user info required to register from.
     * @return Client instance for method chaining.
     */
    public @NonNull
    Client setDelegate(@Nullable Delegate delegate) {
        // Passing null is allowed, but flows that need user input then stop at their first
        // delegate step.
        this.delegate = delegate;
        return this;
    }

    /**
     * The value is read on each connect, so changing it affects only later connections.
     */
    public Client setExtraConnectionInfo(String extraConnectionInfo) {
        this.extraConnectionInfo = extraConnectionInfo;
        return this;
    }

    public void setPhoneNumberProofMethod(PhoneNumberProofMethod phoneNumberProofMethod) {
        // Takes effect for the next proof request; a proof already in progress keeps its method.
        this.phoneNumberProofMethod = phoneNumberProofMethod;
    }

    public void setSecureSetting(@NonNull boolean useWeekend, @NonNull boolean useAllDay, @NonNull String from, @NonNull String to,
            Runnable completionHandler, Consumer<Exception> errorHandler) {
        // Equal start and end times are rejected locally before any request. Any other pair is
        // sent after a phone-number proof.
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        if (from.equals(to)) {
            eh.accept(new InvalidInputException());
            return;
        }
        Consumer<EmptyResponse> excAndDel = (it) -> postOnMainThread(completionHandler);
        Consumer<Session> setLegacy = (session) -> sendSecureSetting(useWeekend, useAllDay, from, to, excAndDel, eh, session);
        withSession(false, true, (session) -> {
            setSecureSettingByMethod(setLegacy, eh, session);
        }, eh);
    }

    public void unlockCertificate(String[] certificateIds, Runnable completionHandler, Consumer<Exception> errorHandler) {
        // Requires a phone-number proof before the unlock request, then posts completion on the
        // main thread.
        Consumer<Exception> eh = wrapOnMainThread(errorHandler);
        Consumer<EmptyResponse> excAndDel = (it) -> postOnMainThread(completionHandler);
        Consumer<Session> excSuccess = (session) -> sendUnlockCertificates(certificateIds, excAndDel, eh, session);
        withSession(false, true, (session) -> {
            unlockByMethod(excSuccess, eh, session);
        }, eh);
    }
}
