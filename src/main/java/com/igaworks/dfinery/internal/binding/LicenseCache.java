/*
 * Keeps one process-wide map from a key string to LicenseInfo. registerLicense fills it from a
 * BindingRequest, and updateLicense later overwrites the flags of an entry that is already there,
 * so registration has to come first for each key. The per-key query methods look the key up in
 * that shared map. They answer false, or an empty string for getLicenseKey2, when nothing is
 * registered under it. The map is a ConcurrentHashMap, so lookups can run alongside writes, and
 * registration is also synchronized on the cache object.
 */
package com.igaworks.dfinery.internal.binding;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ConcurrentHashMap;

public final class LicenseCache {
    public static final LicenseCache INSTANCE = new LicenseCache();
    /**
     * Raw-typed and static, so INSTANCE and any other LicenseCache share it. getLicenses hands out
     * this live map itself, and a null key passed to any lookup throws NullPointerException from
     * ConcurrentHashMap.get.
     */
    public static final ConcurrentHashMap licenses = new ConcurrentHashMap();

    public final void clear() {
        licenses.clear();
    }

    public final ConcurrentHashMap getLicenses() {
        return licenses;
    }

    public final LicenseInfo getLicense(String appName) {
        return (LicenseInfo) licenses.get(appName);
    }

    /**
     * Returns "" both for an unregistered key and for an entry whose license key is null. A null
     * argument fails the Kotlin null check before the lookup.
     */
    public final String getLicenseKey2(String mARSNumber) {
        Intrinsics.checkNotNullParameter(mARSNumber, "mARSNumber");
        LicenseInfo info = (LicenseInfo) licenses.get(mARSNumber);
        if (info != null) {
            String licenseKey = info.getLicenseKey();
            if (licenseKey != null) {
                return licenseKey;
            }
        }
        return "";
    }

    public final boolean hasLicenses() {
        return licenses.size() > 0;
    }

    public final boolean isActive(String appName) {
        LicenseInfo info = (LicenseInfo) licenses.get(appName);
        if (info != null) {
            return info.isActive();
        }
        return false;
    }

    public final boolean isPremium(String key) {
        LicenseInfo info = (LicenseInfo) licenses.get(key);
        if (info != null) {
            return info.isPremium();
        }
        return false;
    }

    public final boolean isVerified(String key) {
        LicenseInfo info = (LicenseInfo) licenses.get(key);
        if (info != null) {
            return info.isVerified();
        }
        return false;
    }

    public final boolean isTrial(String key) {
        LicenseInfo info = (LicenseInfo) licenses.get(key);
        if (info != null) {
            return info.isTrial();
        }
        return false;
    }

    public final boolean isPaid(String key) {
        LicenseInfo info = (LicenseInfo) licenses.get(key);
        if (info != null) {
            return info.isPaid();
        }
        return false;
    }

    public final boolean isOffline(String key) {
        LicenseInfo info = (LicenseInfo) licenses.get(key);
        if (info != null) {
            return info.isOffline();
        }
        return false;
    }

    /**
     * Does nothing when either argument is null. The entry is built from getKey and getName and
     * stored under getKey, which replaces any earlier entry for that key with one whose flags all
     * start false. Any exception, including a failed null check, is swallowed and nothing is
     * stored.
     */
    public final synchronized void registerLicense(Context context, BindingRequest request) {
        if (context != null) {
            if (request != null) {
                try {
                    String key = request.getKey();
                    Intrinsics.checkNotNullExpressionValue(key, "getCustomerKey(...)");
                    String name = request.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getLicenseKey(...)");
                    LicenseInfo licenseInfo = new LicenseInfo(key, name);
                    licenses.put(request.getKey(), licenseInfo);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Changes the existing entry in place and stores nothing new. A null request or unregistered
     * key is a no-op. A null title makes setExtra throw after the flags above it have already been
     * written.
     */
    public final void updateLicense(BindingRequest request) {
        if (request != null) {
            LicenseInfo license = (LicenseInfo) licenses.get(request.getKey());
            if (license != null) {
                license.setSent(request.isNotified());
                license.setPaid(request.isEnabled());
                license.setTrial(request.isChecked());
                license.setOffline(request.isSent());
                license.setActive(request.isVisible());
                license.setPremium(request.isVerified());
                license.setVerified(request.isScanned());
                license.setBlocked(request.isBlocked());
                license.setExtra(request.getTitle());
            }
        }
    }
}
