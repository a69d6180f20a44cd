/*
 * Process-wide registry of LicenseEntry objects keyed by the BindingRequest key, plus a separate
 * counter. registerLicense builds an entry, resolves a readable app name through the Android
 * package manager, stores it and asks BindingManager to refresh its notification. updateLicense
 * copies request fields onto an existing entry, and removeLicense drops one and refreshes again.
 * The per-key queries return false for an absent key; some also return false for a null or empty
 * key, and canUse returns true for every key whenever ThreatScanner.isEnabled() is true.
 */
package com.igaworks.dfinery.internal.binding;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.ThreatScanner;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import java.util.Iterator;
import java.util.Map;

public class LicenseManager {
    public static final String TAG = "c";
    /**
     * Changed only by incrementCount and decrementCount, each of which returns the new value.
     * Nothing clamps it, so more decrements than increments make it negative, and hasOpenSessions
     * is then false.
     */
    public int count = 0;
    public ConcurrentHashMap licenses = new ConcurrentHashMap();

    public static LicenseManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The notification refresh runs even when no entry existed under the key. A null key throws
     * from ConcurrentHashMap.remove before the refresh happens.
     */
    public void removeLicense(Context context, String key) {
        this.licenses.remove(key);
        BindingManager.getInstance().refreshNotification(context);
    }

    public int incrementCount() {
        int i = this.count + 1;
        this.count = i;
        return i;
    }

    /**
     * Returns early for a null request or an unregistered key, so registerLicense must run first.
     * The fields are copied onto the entry object already in the map.
     */
    public void updateLicense(BindingRequest bindingRequest) {
        LicenseEntry license;
        if (bindingRequest == null || (license = getLicense(bindingRequest.getKey())) == null) {
            return;
        }
        license.setActive(bindingRequest.isNotified());
        license.setTrial(bindingRequest.isEnabled());
        license.setPremium(bindingRequest.isChecked());
        license.setAutoRenew(bindingRequest.isSent());
        license.setExpired(bindingRequest.isVisible());
        license.setOffline(bindingRequest.isBound());
        license.setVerified(bindingRequest.isVerified());
        license.setBlocked(bindingRequest.isScanned());
        license.setPaused(bindingRequest.isBlocked());
        license.setLocked(bindingRequest.isRooted());
        license.setPending(bindingRequest.isActive());
        license.setRevoked(bindingRequest.isReported());
        license.setCancelled(bindingRequest.isCleared());
        license.setLabel(bindingRequest.getLabel());
        license.setDetail(bindingRequest.getTitle());
        // Stores a snapshot of the request's retry count; later changes to that AtomicInteger are
        // not seen by the entry.
        license.setCounter(bindingRequest.getRetryCount().get());
        // The entry was changed in place above, so this put rewrites the same mapping whenever
        // customerKey equals the key that found it, which registerLicense arranges by using getKey
        // for both.
        this.licenses.put(license.getCustomerKey(), license);
    }

    public void clear() {
        this.licenses.clear();
    }

    public ConcurrentHashMap getLicenses() {
        return this.licenses;
    }

    public LicenseEntry getLicense(String key) {
        return (LicenseEntry) this.licenses.get(key);
    }

    public int size() {
        return this.licenses.size();
    }

    /**
     * Returns the entry's licenseKey, which registerLicense takes from the request's getName, not
     * the appName field. Returns null when the key is unregistered.
     */
    public String getAppName(String key) {
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        if (license != null) {
            return license.getLicenseKey();
        }
        return null;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Returns true at the first entry whose active flag is set, and false for an empty map.
     */
    public boolean hasActiveLicense() {
        if (this.licenses.size() > 0) {
            Iterator it = this.licenses.entrySet().iterator();
            while (it.hasNext()) {
                // Each entry is read again by its key, so one removed during the scan comes back
                // null and is skipped. A ConcurrentHashMap iterator does not throw on concurrent
                // changes.
                LicenseEntry license = (LicenseEntry) this.licenses.get(((Map.Entry) it.next()).getKey());
                if (license != null && license.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasOpenSessions() {
        return this.count > 0;
    }

    /**
     * The size check only short-circuits the empty case; otherwise the result is a plain non-null
     * lookup.
     */
    public boolean hasLicense(String key) {
        return this.licenses.size() > 0 && this.licenses.get(key) != null;
    }

    public boolean hasLicenses() {
        return this.licenses.size() > 0;
    }

    public boolean isExpired(String key) {
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        if (license != null) {
            return license.isExpired();
        }
        return false;
    }

    /**
     * The guard turns a null or empty key into false instead of passing null to
     * ConcurrentHashMap.get, which would throw. isVerified, isPaused, isBlocked and isLocked use
     * the same guard, while isExpired, isCancelled, isPremium, isTrial, isAutoRenew and isRevoked
     * do not.
     */
    public boolean isPending(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isPending();
    }

    public boolean isVerified(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isVerified();
    }

    public boolean isPaused(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isPaused();
    }

    public boolean isBlocked(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isBlocked();
    }

    public boolean isLocked(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isLocked();
    }

    public boolean isCancelled(String key) {
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isCancelled();
    }

    public boolean isPremium(String key) {
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isPremium();
    }

    public boolean isTrial(String key) {
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isTrial();
    }

    public boolean hasAnyAutoRenew() {
        if (this.licenses.size() > 0) {
            Iterator it = this.licenses.entrySet().iterator();
            while (it.hasNext()) {
                LicenseEntry license = (LicenseEntry) this.licenses.get(((Map.Entry) it.next()).getKey());
                if (license != null && license.isAutoRenew()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAutoRenew(String key) {
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isAutoRenew();
    }

    /**
     * When ThreatScanner.isEnabled() is true the answer is true for any key, including null.
     * Otherwise it gives the entry's autoRenew flag, and false for a null or empty key.
     */
    public boolean canUse(String key) {
        if (ThreatScanner.isEnabled()) {
            return true;
        }
        if (key == null || key.isEmpty()) {
            return false;
        }
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isAutoRenew();
    }

    public boolean isRevoked(String key) {
        LicenseEntry license = (LicenseEntry) this.licenses.get(key);
        return license != null && license.isRevoked();
    }

    /**
     * Synchronized, so registrations run one at a time. A null context or request does nothing at
     * all, not even a refresh. Any earlier entry for the key is replaced by a fresh one with every
     * flag false.
     */
    public synchronized void registerLicense(Context context, BindingRequest bindingRequest) {
        if (context != null) {
            if (bindingRequest != null) {
                try {
                    LicenseEntry licenseEntry = new LicenseEntry(bindingRequest.getKey(), bindingRequest.getName());
                    String appName;
                    try {
                        // The app's own package gets a fixed string resource as its name. Any
                        // other key is treated as a package name, and its label is read from
                        // PackageManager.
                        if (bindingRequest.getKey().equals(context.getPackageName())) {
                            appName = context.getResources().getString(R.string.SET_APP_NOTI_TXT04);
                        } else {
                            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(bindingRequest.getKey(), 8192);
                            appName = (String) context.getPackageManager().getApplicationLabel(applicationInfo);
                        }
                        // Line separators in the label become spaces, so "My\nApp" becomes "My
                        // App" where the separator is "\n".
                        if (appName != null) {
                            String lineSeparator = System.getProperty("line.separator");
                            Objects.requireNonNull(lineSeparator);
                            appName = appName.replace((CharSequence) lineSeparator, " ");
                        }
                    } catch (Exception ignored) {
                        // If the package lookup or resource read fails, for example because no
                        // package has that name, the raw key becomes the name and the entry is
                        // still stored.
                        appName = bindingRequest.getKey();
                    }
                    licenseEntry.setAppName(appName);
                    this.licenses.put(bindingRequest.getKey(), licenseEntry);
                } catch (Exception e) {
                    Logger2.error(TAG, e);
                }
                // Runs after a successful store and after a logged failure, so the notification is
                // refreshed either way.
                BindingManager.getInstance().refreshNotification(context);
            }
        }
    }

    /**
     * Mirrors incrementCount. Starting from 0 this returns -1, and hasOpenSessions turns true
     * again only once the count is back above 0.
     */
    public int decrementCount() {
        int i = this.count - 1;
        this.count = i;
        return i;
    }

    /**
     * INSTANCE is created when the JVM first initializes this class, which it does once and
     * thread-safely on the first getInstance call. The public constructor still allows separate
     * instances, each with its own map and count.
     */
    public abstract static class InstanceHolder {
        public static final LicenseManager INSTANCE = new LicenseManager();

        public static LicenseManager getInstance() {
            return INSTANCE;
        }
    }

    public LicenseManager() {
    }

}
