/*
 * One type 2 binding held in BindingCache: the request key as id, the request's session record, a
 * timestamp used for expiry, a display name, a counter and a set of flags. registerEntry creates
 * it with every flag false and timestamp 0. updateEntry and refreshRecords then change it in
 * place, and BindingCache's isKey* methods read its flags. Fields are public, with no
 * synchronization.
 */
package com.igaworks.dfinery.internal.binding;

import com.telsarix.v3mobileplus.interfaces.arsinterface.item.ScanInfo;
import com.igaworks.dfinery.internal.appstatus.SessionInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class CacheEntry {

    public AtomicInteger counter;
    public ScanInfo scanInfo;
    /**
     * This is the request's own record object, so the interval changes refreshRecords makes to it
     * are also seen through the request.
     */
    public SessionInfo record;

    public boolean bound;
    public String source;

    public boolean pinned;
    public boolean flagged;
    public boolean sticky;

    public boolean ready;
    public boolean paused;
    public boolean started;
    public boolean cancelled;
    public boolean finished;
    public boolean alerted;
    public boolean marked;
    public boolean handled;

    public String id;
    public String displayName;
    /**
     * Epoch millis of the last refreshTimestamp call; it is 0 before the first call.
     */
    public long timestamp;

    /**
     * request must be non-null, because its record is read here.
     */
    public CacheEntry(String key, BindingRequest request) {
        this.counter = new AtomicInteger(0);
        // Each entry gets its own new ScanInfo.
        this.scanInfo = new ScanInfo();
        this.ready = false;
        this.pinned = false;
        this.flagged = false;
        this.sticky = false;
        this.paused = false;
        this.started = false;
        this.cancelled = false;
        this.finished = false;
        this.alerted = false;
        this.handled = false;
        this.timestamp = 0;
        this.displayName = "";
        this.bound = false;
        this.marked = false;
        this.id = key;
        this.record = request.getRecord();
    }

    public void refreshTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    public String getId() {
        return this.id;
    }

    /**
     * source is not set by the constructor, so it stays null until setSource.
     */
    public String getSource() {
        return this.source;
    }

    public AtomicInteger getCounter() {
        return this.counter;
    }

    public ScanInfo getScanInfo() {
        return this.scanInfo;
    }

    public SessionInfo getRecord() {
        return this.record;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isAlerted() {
        return this.alerted;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public boolean isSticky() {
        return this.sticky;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Replaces the counter object instead of setting its value; updateEntry passes the request's
     * AtomicInteger here.
     */
    public void setCounter(AtomicInteger integer) {
        this.counter = integer;
    }

    public void setAlerted(boolean alerted) {
        this.alerted = alerted;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Writes the bound field; there is no getter named after locked.
     */
    public void setLocked(boolean locked) {
        this.bound = locked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
