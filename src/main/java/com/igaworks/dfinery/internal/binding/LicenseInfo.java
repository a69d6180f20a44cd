/*
 * Status record for one LicenseCache entry. An identifier and a license key are fixed at
 * construction and checked non-null. Boolean flags start false, and LicenseCache.updateLicense
 * overwrites them and the extra text from a BindingRequest, while LicenseCache's query methods
 * read them back through the is-getters.
 */
package com.igaworks.dfinery.internal.binding;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseInfo {
    public final String arsNumber;
    public boolean blocked;
    public boolean sent;
    public boolean paid;
    public boolean offline;
    public boolean trial;
    public boolean premium;
    public boolean active;
    public boolean verified;
    public String extra;
    public final String licenseKey;

    /**
     * Each argument goes through a Kotlin null check, which throws before any field is set. extra
     * starts as an empty string so getExtra does not return null.
     */
    public LicenseInfo(String mARSNumber, String licenseKey) {
        Intrinsics.checkNotNullParameter(mARSNumber, "mARSNumber");
        Intrinsics.checkNotNullParameter(licenseKey, "licenseKey");
        this.arsNumber = mARSNumber;
        this.licenseKey = licenseKey;
        this.extra = "";
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getLicenseKey() {
        return this.licenseKey;
    }

    public final String getArsNumber() {
        return this.arsNumber;
    }

    public final boolean isPremium() {
        return this.premium;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    public final boolean isTrial() {
        return this.trial;
    }

    public final boolean isPaid() {
        return this.paid;
    }

    public final boolean isOffline() {
        return this.offline;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * The null check keeps extra non-null. LicenseCache.updateLicense passes the request title
     * here.
     */
    public final void setExtra(String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.extra = type;
    }

    public final void setSent(boolean sent) {
        this.sent = sent;
    }

    public final void setPremium(boolean premium) {
        this.premium = premium;
    }

    public final void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    public final void setTrial(boolean trial) {
        this.trial = trial;
    }

    public final void setPaid(boolean paid) {
        this.paid = paid;
    }

    public final void setOffline(boolean offline) {
        this.offline = offline;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}
