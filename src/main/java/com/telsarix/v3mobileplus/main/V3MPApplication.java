/*
 * Holds process-wide state that components reach by casting the application context: a string set,
 * a string-to-string map, a map of SessionInfo objects keyed by string, two lists of
 * AVDetectedItem, and several flags and counters. The alarm receiver reads isRunning this way, and
 * the main service clears the string map and zeroes the counter when it is destroyed. The three
 * collections typed as concurrent can be read and written from several threads. The two lists, the
 * booleans and the ints are plain fields. Getters return the live collections rather than copies,
 * so a change made by any caller is seen by all others.
 */
package com.telsarix.v3mobileplus.main;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.res.Configuration;

import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import com.igaworks.dfinery.internal.appstatus.SessionInfo;

public class V3MPApplication extends Application {
    private CopyOnWriteArraySet<String> stringSet = new CopyOnWriteArraySet<>();
    private ConcurrentHashMap<String, SessionInfo> serviceMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> stringMap = new ConcurrentHashMap<>();
    private boolean running = false;
    private int activeCount = 0;
    private int alarmRequestCode = 0;
    private boolean enabled = false;
    private ArrayList<AVDetectedItem> detectedItems = new ArrayList<>();
    private ArrayList<AVDetectedItem> secondaryDetectedItems = new ArrayList<>();
    private int counter = 0;

    /**
     * The lifecycle overrides only forward to the framework, so every field keeps the value from
     * its initializer.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    @TargetApi(14)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Returns the live map typed as Map; writes through it change the same state that
     * clearStringMap and the main service's shutdown reset.
     */
    public Map<String, String> getStringMap() {
        return this.stringMap;
    }

    public int getStringMapSize() {
        return this.stringMap.size();
    }

    /**
     * Replaces the reference outright; a caller still holding the old map from getStringMap keeps
     * the old object and will not see later changes.
     */
    public void setStringMap(ConcurrentHashMap<String, String> map) {
        this.stringMap = map;
    }

    public void clearStringMap() {
        this.stringMap.clear();
    }

    public void removeStringMapEntry(String key) {
        this.stringMap.remove(key);
    }

    public ArrayList<AVDetectedItem> getDetectedItems() {
        return this.detectedItems;
    }

    /**
     * Appends each item in order without checking for duplicates, so adding the same list twice
     * stores every item twice; a null list throws NullPointerException.
     */
    public void addDetectedItems(ArrayList<AVDetectedItem> items) {
        for (int i = 0; i < items.size(); i++) {
            this.detectedItems.add(items.get(i));
        }
    }

    public void clearDetectedItems() {
        this.detectedItems.clear();
    }

    public ArrayList<AVDetectedItem> getSecondaryDetectedItems() {
        return this.secondaryDetectedItems;
    }

    /**
     * Follows the same append rule as addDetectedItems, applied to the second list.
     */
    public void addSecondaryDetectedItems(ArrayList<AVDetectedItem> items) {
        for (int i = 0; i < items.size(); i++) {
            this.secondaryDetectedItems.add(items.get(i));
        }
    }

    public void clearSecondaryDetectedItems() {
        this.secondaryDetectedItems.clear();
    }

    public CopyOnWriteArraySet<String> getStringSet() {
        return this.stringSet;
    }

    public void setStringSet(CopyOnWriteArraySet<String> stringSet) {
        this.stringSet = stringSet;
    }

    /**
     * Set semantics apply: adding a string that is already present leaves the set unchanged.
     */
    public void addToStringSet(String string) {
        this.stringSet.add(string);
    }

    public void removeFromStringSet(String string) {
        this.stringSet.remove(string);
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getActiveCount() {
        return this.activeCount;
    }

    /**
     * Returns the count after the change, e.g. 0 becomes 1 on increment; decrement is not bounded
     * and can go below zero.
     */
    public int incrementActiveCount() {
        this.activeCount++;
        return this.activeCount;
    }

    public int decrementActiveCount() {
        this.activeCount--;
        return this.activeCount;
    }

    /**
     * put overwrites any entry already stored under key; ConcurrentHashMap rejects a null key or
     * value with NullPointerException.
     */
    public void putService(String key, SessionInfo value) {
        if (null == this.serviceMap) {
            return;
        }
        this.serviceMap.put(key, value);
    }

    /**
     * replace changes only a key that is already present; for an absent key nothing is stored,
     * unlike putService.
     */
    public void replaceService(String key, SessionInfo value) {
        if (null == this.serviceMap) {
            return;
        }
        this.serviceMap.replace(key, value);
    }

    /**
     * A null key returns null up front because ConcurrentHashMap.get would throw on it.
     */
    public SessionInfo getService(String key) {
        if (null == key) {
            return null;
        }
        return this.serviceMap.get(key);
    }

    /**
     * Removes the entry only when the stored value equals the given one, so a stale SessionInfo
     * cannot evict a newer entry under the same key.
     */
    public boolean removeService(String key, SessionInfo value) {
        return this.serviceMap.remove(key, value);
    }

    public ConcurrentHashMap<String, SessionInfo> getServiceMap() {
        return this.serviceMap;
    }

    public void setAlarmRequestCode(int alarmRequestCode) {
        this.alarmRequestCode = alarmRequestCode;
    }

    public int getAlarmRequestCode() {
        return this.alarmRequestCode;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The main service sets this back to 0 when it is destroyed.
     */
    public int getCounter() {
        return this.counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
