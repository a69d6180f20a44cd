/*
 * Mutable record of one registration held by LicenseManager. It has two identifying strings fixed
 * at construction, a display name, label and detail text, boolean status flags and a counter.
 * LicenseManager.registerLicense creates it and sets the app name, and
 * LicenseManager.updateLicense later rewrites the flags, label, detail and counter from a
 * BindingRequest. Every field is public and unsynchronized except the counter.
 */
package com.igaworks.dfinery.internal.binding;

import java.util.concurrent.atomic.AtomicInteger;

public class LicenseEntry {
    public String appName;
    public boolean cancelled;
    public boolean checked;
    /**
     * getCounter and setCounter read and write through this AtomicInteger, so each is a single
     * atomic operation. It starts at 0.
     */
    public AtomicInteger counter;
    public String customerKey;
    public String detail;
    public boolean expired;
    public boolean active;
    public boolean autoRenew;
    public boolean offline;
    public boolean paused;
    public boolean blocked;
    public boolean locked;
    public boolean pending;
    public boolean verified;
    public boolean premium;
    public boolean trial;
    public boolean revoked;
    public String label;
    public String licenseKey;
    public boolean ready;

    public boolean isActive() {
        return this.active;
    }

    public boolean isAutoRenew() {
        return this.autoRenew;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isExpired() {
        return this.expired;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isPending() {
        return this.pending;
    }

    public boolean isPremium() {
        return this.premium;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isRevoked() {
        return this.revoked;
    }

    public boolean isTrial() {
        return this.trial;
    }

    public boolean isVerified() {
        return this.verified;
    }

    /**
     * LicenseManager.updateLicense overwrites this value with the request's retry count rather
     * than adding to it.
     */
    public int getCounter() {
        return this.counter.get();
    }

    public String getAppName() {
        return this.appName;
    }

    public String getCustomerKey() {
        return this.customerKey;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getLicenseKey() {
        return this.licenseKey;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    public void setCounter(int value) {
        this.counter.set(value);
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * appName and detail read back as empty strings, not null, until a setter changes them, and
     * every boolean flag starts false. customerKey and licenseKey are stored as given, with no
     * null check.
     */
    public LicenseEntry(String customerKey, String licenseKey) {
        this.appName = "";
        this.label = "";
        this.counter = new AtomicInteger(0);
        this.detail = "";
        this.checked = false;
        this.ready = false;
        this.customerKey = customerKey;
        this.licenseKey = licenseKey;
    }
}
