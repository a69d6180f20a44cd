package com.dalronia.cloud;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSX509Util;
import com.dalronia.securedata.ProtectedData;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.NotCachedCertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class KSCertificateManagerExt{
    /**
     * One client per manager is used for all cache lookups and unlock requests.
     */
    public final Client client = new Client();

    /**
     * This list is public and mutable, and the list callbacks hand out this very instance.
     * Replacing or clearing it affects any holder of an earlier reference.
     */
    public List<KSCertificateExt> certs = new ArrayList<>();
    /**
     * This is sent as the third BillInfo field. It is null until assigned elsewhere.
     */
    private String opp = null;
    private Delegate delegateRef = null;

    public enum CodeType {NUMBER, QWERTY}

    public interface Delegate {
        /**
         * Each request must end in exactly one of its callbacks: complete with the entered data,
         * or cancel. Flows that wait on a callback never continue otherwise.
         */
        void requireCode(@NonNull CodeType codeType, @NonNull Consumer<ProtectedData> complete, @NonNull Runnable cancel);
        void doBill(@NonNull BillInfo info, @NonNull Runnable complete, @NonNull Runnable cancel);
        void showStatus(@NonNull Status status, @NonNull String message, @NonNull Runnable complete, @NonNull Runnable cancel);
    }

    /**
     * The fail helpers wrap a fixed negative KSException code, and the forward helpers pass an
     * existing exception on unchanged. The callers' error consumers thus always receive a
     * KSException from these helpers.
     */
    private static void mydataSignFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void mydataSignForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void briefSignFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void briefSignFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void briefSignForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void briefSignHashFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void briefSignHashFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void briefSignHashForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void changePwdFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void changePwdFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void changePwdForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void checkPwdFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void checkPwdFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void checkPwdForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void deleteCertFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void deleteCertFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void exportCertificateFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void exportCertificateFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void exportCertificateForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void exportCertificateForwardLater(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private void getCertificateListInfoCacheDone(final BiConsumer<List<KSCertificateExt>, Date> completion, final Date finalCachedDate2) {
        // A null cached date is replaced with the current time, so the completion never receives
        // null. It receives the live certs list, not a copy, so later changes to certs are visible
        // to the receiver.
        completion.accept(certs, finalCachedDate2 == null ? new Date() : finalCachedDate2);
    }

    public byte[] getCertificate(@NonNull String certID){
        try {
            // The lookup is for a single ID wrapped in an array. A certificate that is not cached
            // yields null instead of an exception, so callers must check for null.
            return client.getCachedCertBinary(new String[]{certID});
        } catch (NotCachedCertificateException e) {
            return null;
        }
    }

    public byte[] getPublicKey(byte[] certBin) {
        // Null input returns null, and a certificate that KSX509Util cannot parse also returns
        // null. Callers cannot tell those two cases apart.
        if (certBin == null) return null;
        try {
            return new KSX509Util(certBin).getSubjectPublicKey_ByteArray();
        } catch (KSException e) {
            return null;
        }
    }

    private static void getRandomFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void getRandomFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void getRandomForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void getUserCertificateListAllFail4004(Consumer<Exception> onError) {
        onError.accept(new KSException(-4004));
    }

    private void getUserCertificateListLocalDone(final Consumer<List<KSCertificateExt>> completion) {
        completion.accept(certs);
    }

    private static void importCertificateFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void importCertificateForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void issueCloudStart(Runnable complete) {
        complete.run();
    }

    private static void zenvotroBriefSignFail4004(Consumer<Exception> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void zenvotroBriefSignFail4002(Consumer<Exception> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void zenvotroBriefSignForward(Consumer<Exception> onError, KSException e) {
        onError.accept(e);
    }

    private static void zenvotroCMSSignFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void zenvotroCMSSignFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void zenvotroCMSSignForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void zenvotroCMSSignExtForward(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void zenvotroCMSSignHashFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void zenvotroCMSSignHashFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void zenvotroCMSSignHashForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private void passCerts(final Consumer<List<KSCertificateExt>> completion) {
        completion.accept(certs);
    }

    private static void fail1101(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytes(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothing() {}

    private static void ignoreError(Exception e) {}

    private static void forwardError(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Again(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private void passCertsAgain(final Consumer<List<KSCertificateExt>> completion) {
        completion.accept(certs);
    }

    private static void passBytesAgain(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingAgain() {}

    private static void ignoreErrorAgain(Exception e) {}

    private static void forwardErrorAgain(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Again(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Third(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesThird(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingThird() {}

    private static void ignoreErrorThird(Exception e) {}

    private static void forwardErrorThird(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Third(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Fourth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesFourth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingFourth() {}

    private static void ignoreErrorFourth(Exception e) {}

    private static void forwardErrorFourth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Fourth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Fifth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesFifth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingFifth() {}

    private static void ignoreErrorFifth(Exception e) {}

    private static void forwardErrorFifth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Fifth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Sixth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesSixth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingSixth() {}

    private static void ignoreErrorSixth(Exception e) {}

    private static void forwardErrorSixth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Sixth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Seventh(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesSeventh(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingSeventh() {}

    private static void ignoreErrorSeventh(Exception e) {}

    private static void forwardErrorSeventh(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Seventh(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Eighth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesEighth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingEighth() {}

    private static void ignoreErrorEighth(Exception e) {}

    private static void forwardErrorEighth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Eighth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Ninth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesNinth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingNinth() {}

    private static void ignoreErrorNinth(Exception e) {}

    private static void forwardErrorNinth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Ninth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail213(Consumer<Exception> onError) {
        onError.accept(new KSException(-213));
    }

    private static void fail4001(Consumer<Exception> onError) {
        onError.accept(new KSException(-4001));
    }

    private static void fail1101Tenth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passIssuerAndData(final BiConsumer<String, Vector> completion, final String issuer, final Vector data) {
        completion.accept(issuer, data);
    }

    private static void doNothingTenth() {}

    private static void ignoreErrorTenth(Exception e) {}

    private static void forwardErrorTenth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Tenth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void passBytesTenth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingEleventh() {}

    private static void ignoreErrorEleventh(Exception e) {}

    private static void forwardErrorEleventh(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void runCompletion(final Runnable completion) {
        completion.run();
    }

    private static void doNothingTwelfth() {}

    private static void ignoreErrorTwelfth(Exception e) {}

    private static void failWithReturnCode(Consumer<Exception> onError, int returnCode) {
        // The code is used as given, with no sign change, unlike the fixed negative codes in the
        // other helpers.
        onError.accept(new KSException(returnCode));
    }

    private static void forwardErrorTwelfth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Eleventh(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void forwardErrorThirteenth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void passHashtable(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableAgain(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableThird(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableFourth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableFifth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableSixth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void forwardErrorFourteenth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void forwardErrorFifteenth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void runBilled(final Runnable billed) {
        billed.run();
    }

    private static void passRetHashtable(final Consumer<Hashtable> completion, final Hashtable ret) {
        completion.accept(ret);
    }

    private static void passResult(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passResultWrapped(final Consumer<Hashtable> wrapComplete, final Hashtable resultHashtable) {
        wrapComplete.accept(resultHashtable);
    }

    /**
     * The code type is read from the shared AtomicReference at call time. A change made by an
     * earlier step decides which input kind the delegate requests.
     */
    private void requireCodeRetry(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable requireCodeCancel) {
        // delegateRef must have been set through setCMPDelegate before this runs. The field has no
        // null check, so a missing delegate fails here with a NullPointerException.
        delegateRef.requireCode(codeType.get(), requireCodeComplete, requireCodeCancel);
    }

    private void requireCodeRetryAgain(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable requireCodeCancel) {
        delegateRef.requireCode(codeType.get(), requireCodeComplete, requireCodeCancel);
    }

    private void requireCodeRetryThird(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable requireCodeCancel) {
        delegateRef.requireCode(codeType.get(), requireCodeComplete, requireCodeCancel);
    }

    private void showIssueSwitchStatus(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable requireCodeCancel, final Consumer<Hashtable> wrapComplete) {
        // Confirming asks again for a code of the type currently held in the AtomicReference, read
        // when the user confirms rather than when the prompt is built. Dismissing hands off to
        // onIssueSwitchDismissed.
        delegateRef.showStatus(Status.SWITCH_ISSUE,
                "\ud074\ub77c\uc6b0\ub4dc \uc5f0\uacb0\uc774 \ucde8\uc18c\ub418\uc5b4 \uc778\uc99d\uc11c\ub97c \uc571\ub0b4\uc5d0 \uc800\uc7a5\ud569\ub2c8\ub2e4.",
                () -> requireCodeRetryThird(codeType, requireCodeComplete, requireCodeCancel), () -> onIssueSwitchDismissed(wrapComplete));
    }

    private static void passResultAgain(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passResultWrappedAgain(final Consumer<Hashtable> wrapComplete, final Hashtable resultHashtable) {
        wrapComplete.accept(resultHashtable);
    }

    private static void passResultThird(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void runDoUpdate(final Runnable doUpdate) {
        doUpdate.run();
    }

    private void showUpdateSwitchStatus(final Runnable doUpdate, final Consumer<Hashtable> wrapComplete) {
        // Confirming re-runs doUpdate and dismissing hands off to onUpdateSwitchDismissed. The
        // message text is the same as in the issue and retry prompts.
        delegateRef.showStatus(Status.SWITCH_UPDATE,
                "\ud074\ub77c\uc6b0\ub4dc \uc5f0\uacb0\uc774 \ucde8\uc18c\ub418\uc5b4 \uc778\uc99d\uc11c\ub97c \uc571\ub0b4\uc5d0 \uc800\uc7a5\ud569\ub2c8\ub2e4.",
                () -> runDoUpdate(doUpdate), () -> onUpdateSwitchDismissed(wrapComplete));
    }

    /**
     * This is the same code request as the other retries, but cancelling runs the connect-cancel
     * runnable passed in instead of the usual cancel.
     */
    private void requireCodeRetryFourth(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable cancelConnect2) {
        delegateRef.requireCode(codeType.get(), requireCodeComplete, cancelConnect2);
    }

    private static void runDoUpdateAgain(final Runnable doUpdate) {
        doUpdate.run();
    }

    private void showUpdateSwitchStatusAgain(final Runnable doUpdate, final Consumer<Hashtable> wrapComplete) {
        // This mirrors showUpdateSwitchStatus, except that dismissing goes to
        // onUpdateSwitchRetryDismissed.
        delegateRef.showStatus(Status.SWITCH_UPDATE,
                "\ud074\ub77c\uc6b0\ub4dc \uc5f0\uacb0\uc774 \ucde8\uc18c\ub418\uc5b4 \uc778\uc99d\uc11c\ub97c \uc571\ub0b4\uc5d0 \uc800\uc7a5\ud569\ub2c8\ub2e4.",
                () -> runDoUpdateAgain(doUpdate), () -> onUpdateSwitchRetryDismissed(wrapComplete));
    }

    private static void passResultFourth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passResultWrappedThird(final Consumer<Hashtable> wrapComplete, final Hashtable resultHashtable) {
        wrapComplete.accept(resultHashtable);
    }

    private static void passRetFourth(final Consumer<Hashtable> completion, final Hashtable ret) {
        completion.accept(ret);
    }

    private static void passResultFifth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passResultWrappedFourth(final Consumer<Hashtable> wrapComplete, final Hashtable resultHashtable) {
        wrapComplete.accept(resultHashtable);
    }

    private void getCertificateListInfoCacheLater(final BiConsumer<List<KSCertificateExt>, Date> completion, final Date finalCachedDate1) {
        // Same rule as the other cache callback: a null date becomes now, and the shared certs
        // list is passed directly.
        completion.accept(certs, finalCachedDate1 == null ? new Date() : finalCachedDate1);
    }

    /**
     * The second argument is always 1 on this path. The signed bytes are passed through as given,
     * including null.
     */
    private static void passSignWithOne(final BiConsumer<byte[], Integer> completion, final byte[] signDataBin) {
        completion.accept(signDataBin, 1);
    }

    private static void runSignOnUi(final BiConsumer<byte[], Integer> completion, byte[] signDataBin) {
        // The signature callback is posted to the main thread instead of being called here. The
        // caller's completion therefore runs after this method returns, and always on the UI
        // thread.
        runOnUiThread(() -> passSignWithOne(completion, signDataBin));
    }

    private static void fail1001Twelfth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void revokeDone(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void revokeDoneAgain(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void saveCloudFail4004(Consumer<Exception> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void selfUserVerifyFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void selfUserVerifyFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void selfUserVerifyForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void unlockCertificateFail4004(Consumer<Exception> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void updateDone(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void updateDoneAgain(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private void updateLocalRun(final Runnable doUpdate, final Consumer<Hashtable> wrapComplete, Exception e) {
        // The exception is not read. Any failure on this path leads to the same SWITCH_UPDATE
        // status prompt, shown on the main thread because it drives the delegate's UI.
        runOnUiThread(() -> showUpdateSwitchStatusAgain(doUpdate, wrapComplete));
    }

    private void procCMPResultBill(final boolean isIssue, final String billParam, final Runnable billed, final Consumer completion) {
        // The bill carries the opp value as it is when this runs, which may still be null, plus an
        // empty final field. Confirming runs billed and cancelling runs onBillCancelled, so
        // exactly one of them is expected per prompt.
        delegateRef.doBill(new BillInfo(isIssue, billParam, opp, ""), () -> runBilled(billed), () -> onBillCancelled(completion));
    }

    // Static entry points for the error callbacks.
    public static void notifyCmsSignHashFail(Consumer consumer) {
        cmsSignHashFail(consumer);
    }

    public static void notifySelfUserVerifyFail4004(Consumer consumer) {
        selfUserVerifyFail4004(consumer);
    }

    public static void notifyZenvotroCMSSignFail4004(Consumer consumer) {
        zenvotroCMSSignFail4004(consumer);
    }

    public static void notifyImportCertificateFail4004(Consumer consumer) {
        importCertificateFail4004(consumer);
    }

    public static void notifyChangePwdFail4004(Consumer consumer) {
        changePwdFail4004(consumer);
    }

    public static void notifyBriefSignHashFail4004(Consumer consumer) {
        briefSignHashFail4004(consumer);
    }

    public static void notifyGetUserCertificateListAllFail4004(Consumer consumer) {
        getUserCertificateListAllFail4004(consumer);
    }

    private static void runOnUiThread(Runnable runnable) {
        // A new Handler is bound to the main Looper on each call, so the runnable always runs
        // later on the main thread, never inline. Code that posts through this method must not
        // expect the work to have run when the call returns.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public KSCertificateManagerExt setCMPDelegate(Delegate delegate) {
        // This replaces any earlier delegate. It returns this so setup calls can be chained.
        delegateRef = delegate;
        return this;
    }

    public KSCertificateManagerExt setClientDelegate(Client.Delegate delegate) {
        // The delegate is stored on the shared client instance, not in this class. Returning this
        // allows chaining with setCMPDelegate.
        this.client.setDelegate(delegate);
        return this;
    }

    public void unlockCertificate(@NonNull String id, @NonNull Runnable completion,
            @NonNull Consumer<Exception> onError) {
        // Only one ID is sent, wrapped as a one-element array. The completion and error callbacks
        // are handed to the client unchanged.
        client.unlockCertificate(new String[]{id}, completion, onError);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave a method that does not declare it. The
        // declared RuntimeException return type lets callers write "throw rethrow(e)", even though
        // the method never returns normally.
        throw (T) thrown;
    }

    /**
     * SWITCH_ISSUE and SWITCH_UPDATE select which prompt showStatus presents, matching the issue
     * and update paths above.
     */
    public enum Status {SWITCH_ISSUE, SWITCH_UPDATE}
}
