/*
 * Keeps a process-wide map of web bindings, keyed by the token of each binding's session record
 * and reached through the singleton from getInstance. registerEntry builds an entry from a
 * BindingRequest and stamps its time. updateEntry copies the request's flags onto an entry that
 * already exists, refreshRecords re-stamps matching entries, and evictExpired removes entries
 * whose last stamp is older than a limit. Registering or removing an entry ends by asking
 * BindingManager to refresh the notification. Removing a primary record also takes its license key
 * off the root-check interval tasks.
 */
package com.igaworks.dfinery.internal.binding;

import android.content.Context;

import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager;
import com.igaworks.dfinery.internal.appstatus.SessionInfo;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public class BindingCache {

    /**
     * Keys are SessionInfo tokens, because registerEntry, updateEntry and removeRecord all use the
     * record token. The request key is kept separately, as the entry's id.
     */
    public ConcurrentHashMap<String, CacheEntry> entries;

    public BindingCache() {
        this.entries = new ConcurrentHashMap<>();
    }

    public ConcurrentHashMap<String, CacheEntry> getEntries() {
        return this.entries;
    }

    public boolean hasEntries() {
        return this.entries.size() > 0;
    }

    public CacheEntry getEntry(String key) {
        return this.entries.get(key);
    }

    public int getEntryCount() {
        return this.entries.size();
    }

    public void clearEntries() {
        this.entries.clear();
    }

    /**
     * Looks the entry up by record token and returns the id it was built with, which is the
     * request's key; returns null when no entry exists for the token.
     */
    public String getEntryKey(String key) {
        String result = null;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.getId();
        }

        return result;
    }

    /**
     * True when at least one entry has its ready flag set; updateEntry sets ready from the
     * request's notified flag. Re-reading the map inside the loop skips an entry that another
     * thread removed during the iteration.
     */
    public boolean hasActiveEntry() {
        if (this.entries.size() > 0) {
            for (Map.Entry<String, CacheEntry> temp : this.entries.entrySet()) {
                CacheEntry entry = this.entries.get(temp.getKey());
                if (null != entry) {
                    if (entry.isReady()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds a new map from token to record, so changing the result does not change the cache;
     * entries without a record are left out.
     */
    public ConcurrentHashMap<String, SessionInfo> getRecords() {
        ConcurrentHashMap<String, SessionInfo> result = new ConcurrentHashMap<>();
        for (Map.Entry<String, CacheEntry> temp : this.entries.entrySet()) {
            CacheEntry entry = this.entries.get(temp.getKey());
            if (null != entry) {
                SessionInfo record = entry.getRecord();
                if (null != record) {
                    result.put(record.getToken(), record);
                }
            }
        }

        return result;
    }

    /**
     * This is the only synchronized method in the class, so two registrations never interleave,
     * but reads and removals can still run alongside one. A null request, a null record, or a null
     * or empty token is ignored without error. Exceptions are printed and swallowed so that the
     * notification refresh below still runs.
     */
    public synchronized void registerEntry(Context context, BindingRequest bindingRequest) {
        try {
            if (null != bindingRequest && null != bindingRequest.getRecord()) {

                if (null != bindingRequest.getRecord().getToken() && !bindingRequest.getRecord().getToken().contentEquals("")) {
                    CacheEntry entry = new CacheEntry(bindingRequest.getKey(), bindingRequest);
                    // Without this stamp the timestamp stays 0, and the next evictExpired call
                    // would see an age equal to the current epoch millis and remove the new entry.
                    entry.refreshTimestamp();
                    // An entry already stored under the same token is replaced, and its flags and
                    // counter are lost.
                    this.entries.put(bindingRequest.getRecord().getToken(), entry);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BindingManager.getInstance().refreshNotification(context);
    }

    /**
     * record must be non-null because its token is read at once. Only primary records touch the
     * root-check interval tasks, and they are found by license key.
     */
    public void removeRecord(Context context, SessionInfo record) {
        entries.remove(record.getToken());
        if (record.isPrimary()) {
            RootCheckScanManager.INSTANCE.removeFromIntervalTasks(record.getLicenseKey());
        }

        BindingManager.getInstance().refreshNotification(context);
    }

    /**
     * Updates only entries that already exist; a token that was never registered is ignored. Flags
     * are copied by position, not by name: for example ready comes from notified, finished from
     * rooted, and the entry's bound field from the request's bound. setCounter makes the entry
     * share the request's AtomicInteger object.
     */
    public void updateEntry(BindingRequest bindingRequest) {
        if (null != bindingRequest && null != bindingRequest.getRecord() && null != bindingRequest.getRecord().getToken()) {
            CacheEntry entry = getEntry(bindingRequest.getRecord().getToken());
            if (null != entry) {
                entry.setReady(bindingRequest.isNotified());
                entry.setPinned(bindingRequest.isEnabled());
                entry.setFlagged(bindingRequest.isChecked());
                entry.setSticky(bindingRequest.isSent());
                entry.setLocked(bindingRequest.isBound());
                entry.setPaused(bindingRequest.isVerified());
                entry.setCancelled(bindingRequest.isScanned());
                entry.setStarted(bindingRequest.isBlocked());
                entry.setFinished(bindingRequest.isRooted());
                entry.setMarked(bindingRequest.isActive());
                entry.setAlerted(bindingRequest.isCleared());
                entry.setDisplayName(bindingRequest.getTitle());
                entry.setCounter(bindingRequest.getRetryCount());
                // The entry was already changed in place, so this put only stores the same object
                // again under its token.
                this.entries.put(bindingRequest.getRecord().getToken(), entry);
            }
        }
    }

    /**
     * Re-stamps an entry and copies the interval onto its stored record when sessionInfo's license
     * key equals key and its token equals the record's token. Example: key "A", sessionInfo with
     * license "A" and token "t1" refreshes only the entry whose record token is "t1". With license
     * "B", no entry is touched. sessionInfo's license key and token must be non-null.
     */
    public void refreshRecords(String key, SessionInfo sessionInfo) {
        if (null != sessionInfo) {
            for (Map.Entry<String, CacheEntry> temp : this.entries.entrySet()) {
                CacheEntry entry = this.entries.get(temp.getKey());
                if (null != entry) {
                    SessionInfo record = entry.getRecord();
                    if (null != record) {
                        if (sessionInfo.getLicenseKey().contentEquals(key) && sessionInfo.getToken().contentEquals(record.getToken())) {
                            entry.refreshTimestamp();
                            record.setInterval(sessionInfo.getInterval());
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes an entry when now minus its timestamp is strictly greater than limit. With limit
     * 60000, an entry stamped 60000 ms ago stays and one stamped 60001 ms ago goes.
     * ConcurrentHashMap allows removal during this iteration, and each removal refreshes the
     * notification.
     */
    public void evictExpired(Context context, long limit) {
        long curTime = System.currentTimeMillis();
        for (Map.Entry<String, CacheEntry> temp : this.entries.entrySet()) {
            CacheEntry entry = this.entries.get(temp.getKey());
            if (null != entry) {
                if (curTime - entry.getTimestamp() > limit) {
                    removeRecord(context, entry.getRecord());
                }
            }
        }
    }

    /**
     * Each isKey* method reads one flag of the entry for a token and returns false when no entry
     * exists; updateEntry shows which request flag feeds each entry flag.
     */
    public boolean isKeyMarked(String key) {
        boolean result = false;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.isMarked();
        }

        return result;
    }

    public boolean isKeyPaused(String key) {
        boolean result = false;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.isPaused();
        }

        return result;
    }

    public boolean isKeyStarted(String key) {
        boolean result = false;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.isStarted();
        }

        return result;
    }

    public boolean isKeyCancelled(String key) {
        boolean result = false;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.isCancelled();
        }

        return result;
    }

    public boolean isKeyFinished(String key) {
        boolean result = false;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.isFinished();
        }

        return result;
    }

    public boolean isKeyAlerted(String key) {
        boolean result = false;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.isAlerted();
        }

        return result;
    }

    public boolean isKeyFlagged(String key) {
        boolean result = false;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.isFlagged();
        }

        return result;
    }

    public boolean isKeyPinned(String key) {
        boolean result = false;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.isPinned();
        }

        return result;
    }

    public boolean isKeySticky(String key) {
        boolean result = false;
        CacheEntry entry = this.entries.get(key);
        if (null != entry) {
            result = entry.isSticky();
        }

        return result;
    }

    public static BindingCache getInstance() {
        return BindingCacheHolder.getInstance();
    }

    /**
     * The JVM initializes this holder on first access, which gives one instance that is created
     * lazily.
     */
    public static abstract class BindingCacheHolder {
        public static final BindingCache instance;

        public static BindingCache getInstance() {
            return instance;
        }

        static {
            instance = new BindingCache();
        }
    }
}
