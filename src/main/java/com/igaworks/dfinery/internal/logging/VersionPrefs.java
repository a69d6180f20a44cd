/*
 * Stores the profile, rule and customer version numbers, and the time each was last refreshed, in
 * the com.telsarix.v3mobileplus.mplconfig preferences, using a new PreferenceStore for every call.
 * Version numbers are ints that updateVersionFromBody parses from JSON response bodies. Refresh
 * times are epoch milliseconds saved as strings by markVersionUpdated. isVersionExpired reads only
 * the refresh time, so only markVersionUpdated restarts the expiry window. Storing a new version
 * with updateVersionFromBody does not. A null context makes each getter return null and each
 * setter do nothing.
 */
package com.igaworks.dfinery.internal.logging;

import android.content.Context;

import com.telsarix.v3mobileplus.utils.CustomerVersion;
import com.telsarix.v3mobileplus.utils.ProfileVersion;
import com.telsarix.v3mobileplus.utils.RuleVersion;
import com.telsarix.v3mobileplus.utils.VersionType;
import com.google.gson.Gson;

import kotlin.NoWhenBranchMatchedException;

public final class VersionPrefs {
    /**
     * Shared instance. updateVersionFromBody and markVersionUpdated write through it rather than
     * through this.
     */
    public static final VersionPrefs INSTANCE = new VersionPrefs();

    /**
     * Returns null for a null context. Otherwise it passes 0 as the default for a key that was
     * never written.
     */
    public final Integer getProfileVersion2(Context context) {
        return context != null
                ? (new PreferenceStore()).getInt(context, "com.telsarix.v3mobileplus.mplconfig", "pref_profile_version", 0)
                : null;
    }

    public final Integer getRuleVersion(Context context) {
        return context != null
                ? (new PreferenceStore()).getInt(context, "com.telsarix.v3mobileplus.mplconfig", "pref_rule_version", 0)
                : null;
    }

    public final Integer getCustomerVersion2(Context context) {
        return context != null
                ? (new PreferenceStore()).getInt(context, "com.telsarix.v3mobileplus.mplconfig", "pref_customer_version", 0)
                : null;
    }

    /**
     * Each cache getter passes "0" as the default, so a type that was never refreshed reads as
     * epoch time 0.
     */
    public final String getProfileVersionCache(Context context) {
        return context != null
                ? (new PreferenceStore()).getString(context, "com.telsarix.v3mobileplus.mplconfig", "cached_version_profile", "0")
                : null;
    }

    public final String getRuleVersionCache(Context context) {
        return context != null
                ? (new PreferenceStore()).getString(context, "com.telsarix.v3mobileplus.mplconfig", "cached_version_rule", "0")
                : null;
    }

    public final String getCustomerVersionCache(Context context) {
        return context != null
                ? (new PreferenceStore()).getString(context, "com.telsarix.v3mobileplus.mplconfig", "cached_version_customer", "0")
                : null;
    }

    /**
     * Each setter skips the write when the context is null instead of throwing.
     */
    public final void setProfileVersion(Context context, int value) {
        if (context != null) {
            (new PreferenceStore()).putInt(context, "com.telsarix.v3mobileplus.mplconfig", "pref_profile_version", value);
        }

    }

    public final void setRuleVersion(Context context, int value) {
        if (context != null) {
            (new PreferenceStore()).putInt(context, "com.telsarix.v3mobileplus.mplconfig", "pref_rule_version", value);
        }

    }

    public final void setCustomerVersion(Context context, int value) {
        if (context != null) {
            (new PreferenceStore()).putInt(context, "com.telsarix.v3mobileplus.mplconfig", "pref_customer_version", value);
        }

    }

    public final void setProfileVersionCache(Context context, String value) {
        if (context != null) {
            (new PreferenceStore()).putString(context, "com.telsarix.v3mobileplus.mplconfig", "cached_version_profile", value);
        }

    }

    public final void setRuleVersionCache(Context context, String value) {
        if (context != null) {
            (new PreferenceStore()).putString(context, "com.telsarix.v3mobileplus.mplconfig", "cached_version_rule", value);
        }

    }

    public final void setCustomerVersionCache(Context context, String value) {
        if (context != null) {
            (new PreferenceStore()).putString(context, "com.telsarix.v3mobileplus.mplconfig", "cached_version_customer", value);
        }

    }

    /**
     * Dispatches to the matching int getter. A null type throws NullPointerException from the
     * switch.
     */
    public final Integer getVersion(Context context, VersionType type) {
        switch (type) {
            case PROFILE:
                return this.getProfileVersion2(context);
            case RULE:
                return this.getRuleVersion(context);
            case CUSTOMER:
                return this.getCustomerVersion2(context);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final Long getVersionTimestamp(Context context, VersionType type) {
        String str = null;
        switch (type) {
            case PROFILE:
                str = this.getProfileVersionCache(context);
                break;

            case RULE:
                str = this.getRuleVersionCache(context);
                break;

            case CUSTOMER:
                str = this.getCustomerVersionCache(context);
                break;

            default:
                throw new NoWhenBranchMatchedException();
        }

        // A null context gives null. A stored value that is not numeric makes Long.parseLong throw
        // NumberFormatException.
        return str != null ? Long.parseLong(str) : null;
    }

    public final boolean isVersionExpired(Context context, VersionType type, int hoursValid) {
        Long timestamp = this.getVersionTimestamp(context, type);
        // The product hoursValid * 3600000 is computed as an int before it is added to the long,
        // so hoursValid must stay at or below 596 to fit. For example, 24 hours adds 86,400,000
        // ms.
        Long expirationTime = timestamp != null ? timestamp + hoursValid * 3600000 : null;
        // A missing timestamp counts as 0, so a null context always reads as expired. A type that
        // was never refreshed also reads as expired, because its stored time is "0".
        return (expirationTime != null ? expirationTime : 0L) <= System.currentTimeMillis();
    }

    /**
     * Parses the body into the DTO for the given type and stores that DTO's version. An empty or
     * malformed body, a failed write or a null type throws inside the try and is swallowed,
     * leaving the stored version as it was.
     */
    public final void updateVersionFromBody(Context context, VersionType type, String body) {
        try {
            Gson gson = new Gson();
            switch (type) {
                case PROFILE:
                    VersionPrefs.INSTANCE.setProfileVersion(context, gson.fromJson(body, ProfileVersion.class).getProfileVersion());
                    break;

                case RULE:
                    VersionPrefs.INSTANCE.setRuleVersion(context, gson.fromJson(body, RuleVersion.class).getBdRuleVersion());
                    break;

                case CUSTOMER:
                    VersionPrefs.INSTANCE.setCustomerVersion(context, gson.fromJson(body, CustomerVersion.class).getCustomerVersion());
                    break;

                default:
                    throw new NoWhenBranchMatchedException();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Saves the current time as this type's refresh time, which starts a new isVersionExpired
     * window. Unlike updateVersionFromBody, nothing is caught here, so a null type throws.
     */
    public final void markVersionUpdated(Context context, VersionType type) {
        long now = System.currentTimeMillis();
        switch (type) {
            case PROFILE:
                VersionPrefs.INSTANCE.setProfileVersionCache(context, String.valueOf(now));
                break;

            case RULE:
                VersionPrefs.INSTANCE.setRuleVersionCache(context, String.valueOf(now));
                break;

            case CUSTOMER:
                VersionPrefs.INSTANCE.setCustomerVersionCache(context, String.valueOf(now));
                break;

            default:
                throw new NoWhenBranchMatchedException();
        }

    }
}
