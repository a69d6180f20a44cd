/*
 * Sits in front of three binding stores: LicenseManager for type 1, BindingCache for type 2 and
 * LicenseCache.INSTANCE for type 3. Most queries switch on the type and forward to the matching
 * store, returning false or null for types a method does not handle. registerBinding and
 * unregisterBinding route requests by type. reportBinding runs the customer profile check as a
 * coroutine, then sends an interoperation event and a report. clearByKey and clearByRecord remove
 * a binding and record its key in activeId. refreshNotification shows a notification whenever type
 * 1 or type 2 bindings exist and no threats are waiting to be shown.
 */
package com.igaworks.dfinery.internal.binding;

import android.content.Context;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.bigbrother.Report;
import com.telsarix.v3mobileplus.interoperation.InterOperationManager;
import com.telsarix.v3mobileplus.interoperation.connectedclient.CustomerProfileCheckController;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager;
import com.igaworks.dfinery.internal.appstatus.SessionInfo;
import com.igaworks.dfinery.internal.logging.Logger2;

import java.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

// Binding types: 1 is an app binding, 2 a web binding, 3 an ARS binding.
public class BindingManager {

    /**
     * Key or channel of the binding removed most recently by clearByKey or clearByRecord; it is
     * null until the first removal. AtomicReference makes the value visible across threads.
     */
    public AtomicReference<String> activeId;

    /**
     * Clients seen by isNewClient since the process started, as "type:key".
     */
    private final java.util.Set<String> knownClients = ConcurrentHashMap.newKeySet();

    public BindingManager() {
        this.activeId = new AtomicReference<>();
    }

    public static BindingManager getInstance() {
        return BindingManagerHolder.getInstance();
    }

    public boolean isEmpty() {
        return this.getTotalCount() == 0;
    }

    /**
     * True if any of the three stores holds a binding; the checks stop at the first store that
     * does.
     */
    public boolean hasAnyBinding() {
        return this.hasPrimaryFlag() || this.hasCachedEntries() || this.hasSecondaryState();
    }

    public boolean hasPrimaryFlag() {
        return LicenseManager.getInstance().hasLicenses();
    }

    public boolean hasCachedEntries() {
        return BindingCache.getInstance().hasEntries();
    }

    public boolean hasSecondaryState() {
        return LicenseCache.INSTANCE.hasLicenses();
    }

    public void updateRecord(String sessionKey, SessionInfo sessionInfo) {
        BindingCache.getInstance().refreshRecords(sessionKey, sessionInfo);
    }

    public void refreshNotification(Context context) {
        // Only type 1 and type 2 stores count here, so type 3 bindings alone never show the
        // notification. When the condition is false, nothing is shown or hidden.
        if ((LicenseManager.getInstance().hasLicenses() || BindingCache.getInstance().hasEntries()) && !AntivirusScanManager.getInstance().hasThreatsToShow(context, false)) {
            AntiVirusNotificationUtil.showNotificationByType(context, 0, context.getResources().getString(R.string.SPLS_DES01), null);
        }
    }

    public void expireEntries(Context context, long limit) {
        BindingCache.getInstance().evictExpired(context, limit);
    }

    /**
     * Adds up type 1 and type 2 only. isEmpty can therefore be true while type 3 bindings exist,
     * although hasAnyBinding would report them.
     */
    public int getTotalCount() {
        return LicenseManager.getInstance().size() + BindingCache.getInstance().getEntryCount();
    }

    /**
     * The store accessor differs by type: isVerified for type 1, isKeyFlagged for type 2 and
     * isPremium for type 3. Any other type returns false. The sibling is*Key methods below follow
     * the same pattern.
     */
    public boolean isFlaggedKey(String key, int type) {
        boolean result = false;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().isVerified(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().isKeyFlagged(key);
                break;
            }
            case 3: {
                result = LicenseCache.INSTANCE.isPremium(key);
                break;
            }
        }

        return result;
    }

    /**
     * Has no type 3 case, so type 3 always returns false here, as in isFinishedKey, isStartedKey,
     * isCancelledKey and isPendingKey.
     */
    public boolean isSilentKey(String key, int type) {
        boolean result = false;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().isCancelled(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().isKeyAlerted(key);
                break;
            }
        }

        return result;
    }

    public boolean isPinnedKey(String key, int type) {
        boolean result = false;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().isBlocked(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().isKeyCancelled(key);
                break;
            }
            case 3: {
                result = LicenseCache.INSTANCE.isVerified(key);
                break;
            }
        }

        return result;
    }

    public boolean isMarkedKey(String key, int type) {
        boolean result = false;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().isTrial(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().isKeyPinned(key);
                break;
            }
            case 3: {
                result = LicenseCache.INSTANCE.isPaid(key);
                break;
            }
            default: {
                break;
            }
        }

        return result;
    }

    /**
     * Defaults to true, so type 2 and unknown types return true without any lookup. Type 1 takes
     * the value from isExpired and type 3 from isActive.
     */
    public boolean isRegisteredKey(String key, int type) {
        boolean result = true;
        if (type == 1) {
            result = LicenseManager.getInstance().isExpired(key);
        } else if (type == 3) {
            result = LicenseCache.INSTANCE.isActive(key);
        }

        return result;
    }

    public boolean isFinishedKey(String key, int type) {
        boolean result = false;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().isAutoRenew(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().isKeySticky(key);
                break;
            }
        }

        return result;
    }

    public boolean isStartedKey(String key, int type) {
        boolean result = false;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().isPaused(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().isKeyStarted(key);
                break;
            }
        }

        return result;
    }

    public boolean isCancelledKey(String key, int type) {
        boolean result = false;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().isLocked(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().isKeyFinished(key);
                break;
            }
        }

        return result;
    }

    public boolean isPendingKey(String key, int type) {
        boolean result = false;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().isPending(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().isKeyMarked(key);
                break;
            }
        }

        return result;
    }

    public boolean hasPendingState() {
        return LicenseManager.getInstance().hasAnyAutoRenew();
    }

    public boolean isActiveKey(String key, int type) {
        boolean result = false;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().isPremium(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().isKeyPaused(key);
                break;
            }
            case 3: {
                result = LicenseCache.INSTANCE.isTrial(key);
                break;
            }
        }

        return result;
    }

    public boolean isKeyFlagged(String key) {
        return LicenseManager.getInstance().canUse(key);
    }

    public boolean isKeyBlocked(String key) {
        return LicenseManager.getInstance().isRevoked(key);
    }

    /**
     * Only types 1 and 2 are stored here; type 3 requests, a null context or a null request are
     * ignored.
     */
    public void registerBinding(Context context, BindingRequest request) {
        if (null != context && null != request) {
            if (request.getType() == 1) {
                LicenseManager.getInstance().registerLicense(context, request);
            } else if (request.getType() == 2) {
                BindingCache.getInstance().registerEntry(context, request);
            }
        }
    }

    public int decrementLicenseCount() {
        return LicenseManager.getInstance().decrementCount();
    }

    /**
     * Returns the size of the type 1 license map; getCacheSize counts the type 2 entries.
     */
    public int getEntryCount() {
        return LicenseManager.getInstance().getLicenses().size();
    }

    public int getPrimarySize() {
        return LicenseManager.getInstance().getCount();
    }

    public int getCacheSize() {
        return BindingCache.getInstance().getEntries().size();
    }

    /**
     * Synchronized on the manager, so clearByKey and clearByRecord never interleave their remove
     * and set steps.
     */
    public synchronized void clearByKey(Context context, String key) {
        LicenseManager.getInstance().removeLicense(context, key);
        setActiveId(key);
    }

    /**
     * activeId gets the record's channel, not its token; record must be non-null.
     */
    public synchronized void clearByRecord(Context context, SessionInfo record) {
        BindingCache.getInstance().removeRecord(context, record);
        setActiveId(record.getChannel());
    }

    public String getFieldValue(String key, int type) {
        String result = null;
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().getAppName(key);
                break;
            }
            case 2: {
                result = BindingCache.getInstance().getEntryKey(key);
                break;
            }
            case 3: {
                result = LicenseCache.INSTANCE.getLicenseKey2(key);
                break;
            }
        }

        return result;
    }

    /**
     * Returns "" for types other than 1 and 2. For those two types, the lookup must find a binding
     * before its name is read.
     */
    public String getEntryName(String key, int type) {
        String result = "";
        switch (type) {
            case 1: {
                result = LicenseManager.getInstance().getLicense(key).getDetail();
                break;
            }
            case 2: {
                result = BindingCache.getInstance().getEntry(key).getDisplayName();
                break;
            }
        }

        return result;
    }

    /**
     * Reads the client version from the record of a cached type 2 entry; returns null if there is
     * no entry or the entry has no record.
     */
    public String getRecordValue(String key) {
        String result = null;
        CacheEntry temp = BindingCache.getInstance().getEntry(key);
        if (null != temp) {
            SessionInfo record = temp.getRecord();
            if (null != record) {
                result = record.getClientVersion();
            }
        }

        return result;
    }

    public String getActiveId() {
        return activeId.get();
    }

    public final void setActiveId(String key) {
        activeId.set(key);
    }

    public ConcurrentHashMap<String, LicenseEntry> getPrimaryMap() {
        return LicenseManager.getInstance().getLicenses();
    }

    public LicenseEntry getPrimaryEntry(String key) {
        return LicenseManager.getInstance().getLicense(key);
    }

    /**
     * Returns BindingCache's own map, so changes made through it change the cache directly.
     */
    public ConcurrentHashMap<String, CacheEntry> getCacheMap() {
        return BindingCache.getInstance().getEntries();
    }

    public ConcurrentHashMap<String, SessionInfo> getCacheRecords() {
        return BindingCache.getInstance().getRecords();
    }

    public int getRecordCount() {
        return LicenseManager.getInstance().size();
    }

    public CacheEntry getCacheEntry(String key) {
        return BindingCache.getInstance().getEntry(key);
    }

    public LicenseInfo getRecord(String key) {
        return LicenseCache.INSTANCE.getLicense(key);
    }

    public ConcurrentHashMap<String, LicenseInfo> getRecordMap() {
        return LicenseCache.INSTANCE.getLicenses();
    }

    public boolean isPrimaryKeyed(String key) {
        return LicenseManager.getInstance().hasLicense(key);
    }

    public boolean hasPrimaryFlagSet() {
        return LicenseManager.getInstance().hasOpenSessions();
    }

    /**
     * True if a type 1 license is active or any type 2 entry is ready.
     */
    public boolean hasAnyActive() {
        return LicenseManager.getInstance().hasActiveLicense() || BindingCache.getInstance().hasActiveEntry();
    }

    // Runs the customer profile check in a coroutine; once it completes, notifies
    // interoperating clients and reports the binding.
    public void reportBinding(Context context, BindingRequest request) {

        // The lambda starts the profile check with the continuation below, whose resumeWith runs
        // when the check completes. The continuation's getContext gives the coroutine
        // Dispatchers.IO as its context.
        ContinuationKt.startCoroutine(
                (Function2<Object, Continuation<? super Object>, Object>) (scope, continuation) -> CustomerProfileCheckController.INSTANCE.startProfileCheck(context, request, (Continuation) continuation),
                GlobalScope.INSTANCE, new Continuation<Object>() {

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }

            @Override
            public void resumeWith(Object result) {
                // result is not inspected, so the event and the report follow whether the check
                // returned normally or failed.
                if (request.getType() == 1) {
                    InterOperationManager.getInstance().onEvent(context, 1, request.getKey(), request.getType());
                } else if (request.getType() == 2) {
                    // Web bindings are identified by their record token, not by their key, so the
                    // record must be set before this request is reported. A web customer that a
                    // FINISH unbound during the check gets no scan.
                    if (getCacheEntry(request.getRecord().getToken()) != null)
                        InterOperationManager.getInstance().onEvent(context, 1, request.getRecord().getToken(), request.getType());
                } else if (request.getType() == 3) {
                    InterOperationManager.getInstance().onEvent(context, 1, request.getKey(), request.getType());
                }

                // Type 1 reports "app" with the key and the checker version. Type 2 reports "web"
                // with the record's channel, or "" if it has none, and no version. Every other
                // type is reported as "ars".
                if (request.getType() == 1) {
                    Report.reportBindingInfo(request.getName(), "app", request.getKey(), CustomerProfileCheckController.INSTANCE.getVersion().toString());
                } else if (request.getType() == 2) {
                    // request.getRecord() must be non-null for type 2.
                    String licenseKey2 = request.getRecord().getChannel() == null ? "" : request.getRecord().getChannel();
                    Report.reportBindingInfo(request.getName(), "web", licenseKey2, "");
                } else {
                    Report.reportBindingInfo(request.getName(), "ars", request.getKey(), CustomerProfileCheckController.INSTANCE.getVersion().toString());
                }
            }
        });
    }

    /**
     * Updates the stored binding for the request's type with the request's state rather than
     * deleting it. Type 2 needs a record, because the customer user id is logged. A null context
     * or a null request is ignored.
     */
    public void unregisterBinding(Context context, BindingRequest request) {
        if (null != context && null != request) {
            if (request.getType() == 1) {
                LicenseManager.getInstance().updateLicense(request);
                Logger2.info("AVMPL", "APP1044 - " + request.getKey());
            } else if (request.getType() == 2) {
                BindingCache.getInstance().updateEntry(request);
                Logger2.info("AVMPL", "APP1044 - " + request.getRecord().getCustomerUserId());
            } else if (request.getType() == 3) {
                LicenseCache.INSTANCE.updateLicense(request);
                Logger2.info("AVMPL", "APP1044 - " + request.getKey());
            }

        }
    }

    /**
     * True only the first time a client key of the given binding type is asked about in this
     * process; the key is remembered, so later bindings of the same client return false.
     */
    public boolean isNewClient(String clientKey, int type) {
        // Null or empty keys are never new and are not remembered.
        if (clientKey == null || clientKey.isEmpty()) {
            return false;
        }
        // The type prefix keeps one key under different types apart. For example, "abc" asked as
        // type 1 and then as type 2 returns true both times, and a second type 1 call returns
        // false, because Set.add returns true only on insertion.
        return knownClients.add(type + ":" + clientKey);
    }

    public void clearPrimary() {
        LicenseManager.getInstance().clear();
    }

    /**
     * Clears types 1 and 2; LicenseCache for type 3 is left as is. clearPrimary clears type 1
     * only.
     */
    public void clearAll() {
        LicenseManager.getInstance().clear();
        BindingCache.getInstance().clearEntries();
    }

    /**
     * The static field is set when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static abstract class BindingManagerHolder {
        public static final BindingManager instance = new BindingManager();

        public static BindingManager getInstance() {
            return instance;
        }
    }
}
