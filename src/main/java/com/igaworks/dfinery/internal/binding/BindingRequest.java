/*
 * Mutable description of one binding request: its key, display name and binding type (1 app, 2
 * web, 3 ARS, as BindingManager uses them), its session record and a set of state flags. The
 * constructor clears every flag, sets label to "", priority to -1 and retry count to 0. Record and
 * title are set afterwards through setters. BindingCache.updateEntry copies these flags onto a
 * CacheEntry and turns the title into the display name and the retry count into the counter.
 */
package com.igaworks.dfinery.internal.binding;

import com.igaworks.dfinery.internal.appstatus.SessionInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class BindingRequest {

    public boolean bound;
    public boolean blocked;
    public boolean verified;
    public boolean active;

    public boolean sent;
    public boolean cleared;
    public boolean scanned;
    public boolean reported;

    public boolean checked;
    public boolean visible;
    public boolean rooted;

    /**
     * BindingCache.updateEntry passes this object to CacheEntry by reference. After that,
     * setRetryCount also changes the entry's counter.
     */
    public AtomicInteger retryCount;
    public int priority;

    /**
     * Backing field for getTitle and setTitle; it stays null until setTitle is called.
     */
    public String sessionKey;
    public String label;
    public String name;
    public String key;

    public int type;

    public boolean notified;
    public boolean enabled;

    public SessionInfo record;

    /**
     * record is null after construction. A type 2 request needs setRecord with a non-empty token
     * before registerBinding, or registerEntry ignores it.
     */
    public BindingRequest(String key, String displayName, int type) {
        this.label = "";
        this.retryCount = new AtomicInteger(0);
        this.priority = -1;
        this.notified = false;
        this.verified = false;
        this.blocked = false;
        this.scanned = false;
        this.rooted = false;
        this.cleared = false;
        this.enabled = false;
        this.checked = false;
        this.sent = false;
        this.reported = false;
        this.visible = false;
        this.bound = false;
        this.active = false;
        this.key = key;
        this.type = type;
        this.name = displayName;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public void setPriority(int prio) {
        this.priority = prio;
    }

    public void setRecord(SessionInfo record) {
        this.record = record;
    }

    public String getTitle() {
        return this.sessionKey;
    }

    public String getKey() {
        return this.key;
    }

    public int getType() {
        return this.type;
    }

    public String getLabel() {
        return this.label;
    }

    public AtomicInteger getRetryCount() {
        return this.retryCount;
    }

    public String getName() {
        return this.name;
    }

    public SessionInfo getRecord() {
        return this.record;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isNotified() {
        return this.notified;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public boolean isScanned() {
        return this.scanned;
    }

    public boolean isRooted() {
        return this.rooted;
    }

    public boolean isCleared() {
        return this.cleared;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSent() {
        return this.sent;
    }

    public boolean isReported() {
        return this.reported;
    }

    public void setTitle(String title) {
        this.sessionKey = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * Stores the argument into visible exactly as given.
     */
    public void setVisible(boolean hidden) {
        this.visible = hidden;
    }

    /**
     * Changes the value inside the existing AtomicInteger, so any entry sharing it sees the new
     * count.
     */
    public void setRetryCount(int count) {
        this.retryCount.set(count);
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
