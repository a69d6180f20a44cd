/*
 * Holds six in-memory lists of AdInfo items (local, remote, pending, static, fallback and queued)
 * on a shared singleton. It also keeps per-type id exclusion arrays, a reference timestamp, a
 * store preference and a cached screen-size code. Callers fill the lists with the add and set-head
 * methods, then call sortAndTrim (or sortPending for the pending list). When asked, those first
 * purge stored impression, click and conversion records through ActionHandler and drop items that
 * fail the enabled, id, time-window, SDK and package checks, and then order what is left by
 * descending priority. The find-link methods then map a package to a URL or a package name through
 * resolveLink and resolveUrl, whose answers depend on which apps are installed and enabled on the
 * device. State is shared through the single instance and its public fields, and reset discards
 * that instance so getInstance builds a fresh one.
 */
package com.igaworks.dfinery.internal.banner2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.igaworks.dfinery.internal.logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActionCache {
    /**
     * Shared object, created lazily by getInstance and set back to null by reset.
     */
    public static ActionCache instance;
    public String tag = ActionCache.class.getSimpleName();

    /**
     * Each list starts empty from the constructor; the head getters and the add and set methods
     * recreate a list that is null, which is the state reset leaves them in.
     */
    public ArrayList<AdInfo> localItems = null;
    public ArrayList<AdInfo> remoteItems = null;
    public ArrayList<AdInfo> pendingItems = null;
    public ArrayList<AdInfo> staticItems = null;
    public ArrayList<AdInfo> fallbackItems = null;
    public ArrayList<AdInfo> queuedItems = null;

    /**
     * Reference time for every item's start and end window in filterItems and isFilteredOut; while
     * it is 0 or negative, no item passes the window check.
     */
    public long timestamp = 0;
    /**
     * Only the exact value "oneStore" makes resolveLink prefer an item's one-store URL over its
     * market URL; any other value, including the empty default, prefers the market URL.
     */
    public String storeName = "";
    /**
     * Single-letter size code cached by resolveScreenDensity; an empty value means it has not been
     * computed yet.
     */
    public String screenDensity = "";
    public String referrer = "";
    // Ids listed per type exclude matching items
    public int[] localIds = null;
    public int[] remoteIds = null;
    /**
     * Holds the ids set for the fallback type; filterItems and isFilteredOut read it for that
     * type.
     */
    public int[] pendingIds = null;
    public int[] staticIds = null;
    public int[] queuedIds = null;
    /**
     * Set to true at the end of sortAndTrim and sortPending, even when sorting threw, and set back
     * to false by reset.
     */
    public boolean ready = false;

    public final String oneStoreScheme = "onestore://";
    public final String oneStoreLabel = "ONE store";
    public final String marketScheme = "market://";
    public final String httpScheme = "http";
    public final String actionInstall = "install";
    public final String actionLink = "link";
    public final String actionHide = "hide";
    public final String actionRun = "run";
    public final String actionShow = "show";
    /**
     * Width thresholds in pixels used by setScreenDensity; smallWidth also replaces a reported
     * width of 0 in resolveScreenDensity.
     */
    public final int smallWidth = 720;
    public final int mediumWidth = 1080;
    public final int largeWidth = 1440;

    /**
     * Action codes read by dispatchAction, mapped in this order to removing impression, click,
     * conversion and package records.
     */
    public int kindOne = 1;
    public int kindTwo = 2;
    public int kindThree = 3;
    public int kindFour = 4;

    /**
     * Upper bound on the size of the remote and static lists after sortAndTrim; the other lists
     * are not trimmed.
     */
    public final int maxCount = 10;
    public final int defaultLimit = 10;


    /**
     * Returns the shared object, creating it on the first call and again after reset has cleared
     * it.
     */
    public static ActionCache getInstance() {
        if (instance == null)
            instance = new ActionCache();
        return instance;
    }

    /**
     * Starts every list empty rather than null, so the find-link, sort and filter methods can
     * iterate before any item is added.
     */
    public ActionCache() {
        remoteItems = new ArrayList<>();
        localItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
        staticItems = new ArrayList<>();
        fallbackItems = new ArrayList<>();
        queuedItems = new ArrayList<>();
    }

    // Orders items by descending priority
    public static class PriorityComparator implements Comparator<AdInfo> {
        public int comparePriority(AdInfo first, AdInfo second) {
            // A null on either side counts as equal, so the comparison does not throw.
            if (first == null)
                return 0;
            if (second == null)
                return 0;
            // Higher priority sorts first: priorities 5 and 2 give -1, which puts the priority-5
            // item ahead.
            if (first.getPriority() > second.getPriority()) {
                return -1;
            } else if (first.getPriority() < second.getPriority()) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compare(AdInfo first, AdInfo second) {
            return comparePriority(first, second);
        }
    }

    /**
     * Never returns null. An empty list gets a blank AdInfo added at index 0, which stays in the
     * list, so calling this on an empty list raises its size to 1. The fallback object at the end
     * is returned only after an exception is logged, and it is not stored.
     */
    public AdInfo getLocalHead() {
        try {
            if (localItems == null) {
                localItems = new ArrayList<>();
            }
            if (localItems.size() == 0)
                localItems.add(new AdInfo());
            return localItems.get(0);
        } catch (Exception e) {
            logError(tag, e);
        }
        return new AdInfo();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes are seen by every other method
     * here.
     */
    public ArrayList<AdInfo> getLocalItems() {
        return localItems;
    }

    /**
     * Same rule as getLocalHead, applied to remoteItems: an empty list gains a blank placeholder
     * at its head.
     */
    public AdInfo getRemoteHead() {
        try {
            if (remoteItems == null) {
                remoteItems = new ArrayList<>();
            }
            if (remoteItems.size() == 0)
                remoteItems.add(new AdInfo());
            return remoteItems.get(0);
        } catch (Exception e) {
            logError(tag, e);
        }
        return new AdInfo();
    }

    public ArrayList<AdInfo> getRemoteItems() {
        return remoteItems;
    }

    /**
     * Same rule as getLocalHead, applied to staticItems; the placeholder then counts as an item
     * for sorting and filtering.
     */
    public AdInfo getStaticHead() {
        try {
            if (staticItems == null) {
                staticItems = new ArrayList<>();
            }
            if (staticItems.size() == 0)
                staticItems.add(new AdInfo());
            return staticItems.get(0);
        } catch (Exception e) {
            logError(tag, e);
        }
        return new AdInfo();
    }

    public ArrayList<AdInfo> getStaticItems() {
        return staticItems;
    }

    /**
     * Same rule as getLocalHead, applied to fallbackItems.
     */
    public AdInfo getFallbackHead() {
        try {
            if (fallbackItems == null) {
                fallbackItems = new ArrayList<>();
            }
            if (fallbackItems.size() == 0)
                fallbackItems.add(new AdInfo());
            return fallbackItems.get(0);
        } catch (Exception e) {
            logError(tag, e);
        }
        return new AdInfo();
    }

    public ArrayList<AdInfo> getFallbackItems() {
        return fallbackItems;
    }

    /**
     * Same rule as getLocalHead, applied to pendingItems.
     */
    public AdInfo getPendingHead() {
        try {
            if (pendingItems == null) {
                pendingItems = new ArrayList<>();
            }
            if (pendingItems.size() == 0)
                pendingItems.add(new AdInfo());
            return pendingItems.get(0);
        } catch (Exception e) {
            logError(tag, e);
        }
        return new AdInfo();
    }

    public ArrayList<AdInfo> getPendingItems() {
        return pendingItems;
    }

    /**
     * Same rule as getLocalHead, applied to queuedItems.
     */
    public AdInfo getQueuedHead() {
        try {
            if (queuedItems == null) {
                queuedItems = new ArrayList<>();
            }
            if (queuedItems.size() == 0)
                queuedItems.add(new AdInfo());
            return queuedItems.get(0);
        } catch (Exception e) {
            logError(tag, e);
        }
        return new AdInfo();
    }

    public ArrayList<AdInfo> getQueuedItems() {
        return queuedItems;
    }

    /**
     * Computes the code once. A width of 0 from ActionHandler is treated as 720, which gives "m".
     * Later calls return the stored code without asking ActionHandler again.
     */
    public String resolveScreenDensity(Context context) {
        if (screenDensity.equals("")) {
            int width = ActionHandler.getInstance().getScreenWidth(context, 0);
            if (width == 0) {
                width = smallWidth;
            }
            setScreenDensity(width, ActionHandler.getInstance().getScreenHeight(context, 0));

        }
        return screenDensity;
    }

    /**
     * Returns the resolved link of the first local item whose package name equals packageName. It
     * returns "" when the list is null or nothing matches, and later items with the same package
     * are never reached.
     */
    public String findLocalLink(Context context, String packageName) {
        if (localItems == null) {
            return "";
        }
        for (AdInfo adInfo : localItems) {
            if (adInfo.getPackageName().equals(packageName)) {
                return resolveLink(context, adInfo);
            }
        }
        return "";
    }

    /**
     * Same lookup as findLocalLink over remoteItems; the first match decides the result.
     */
    public String findRemoteLink(Context context, String packageName) {
        if (remoteItems == null) {
            return "";
        }
        for (AdInfo adInfo : remoteItems) {
            if (adInfo.getPackageName().equals(packageName)) {
                return resolveLink(context, adInfo);
            }
        }
        return "";
    }

    /**
     * Same lookup as findLocalLink over staticItems.
     */
    public String findStaticLink(Context context, String packageName) {
        if (staticItems == null) {
            return "";
        }
        for (AdInfo adInfo : staticItems) {
            if (adInfo.getPackageName().equals(packageName)) {
                return resolveLink(context, adInfo);
            }
        }
        return "";
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isReady() {
        return ready;
    }

    public void markUsedIds(int type, boolean afterRender) {
        ArrayList<AdInfo> items = null;
        try {
            if (type == ActionHandler.TYPE_REMOTE) {
                if (afterRender) {
                    if (pendingItems != null) {
                        items = pendingItems;

                    }
                } else {
                    if (remoteItems != null) {
                        items = remoteItems;
                        if (remoteIds != null) {
                            for (int id : remoteIds) {

                            }
                        }
                    }
                }
            } else if (type == ActionHandler.TYPE_LOCAL) {
                if (localItems != null) {
                    items = localItems;
                    if (localIds != null) {
                        for (int id : localIds) {

                        }
                    }
                }
            } else if (type == ActionHandler.TYPE_STATIC) {
                if (staticItems != null) {
                    items = staticItems;
                    if (staticIds != null) {
                        for (int id : staticIds) {

                        }
                    }
                }
            } else if (type == ActionHandler.TYPE_FALLBACK) {
                if (fallbackItems != null) {
                    items = fallbackItems;
                    if (pendingIds != null) {
                        for (int id : pendingIds) {

                        }
                    }
                }
            } else if (type == ActionHandler.TYPE_QUEUED) {
                if (queuedItems != null) {
                    items = queuedItems;
                    if (queuedIds != null) {
                        for (int id : queuedIds) {

                        }
                    }
                }
            }
            if (items != null) {
                int len = items.size();
                for (int i = 0; i < len; i++) {
                    AdInfo ad = items.get(i);
                    if (ad.getStyleIds() == null)
                        continue;
                    for (int style : ad.getStyleIds()) {
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The kind codes select the record to remove. Values outside kindOne to kindFour do nothing,
     * and kindFour removes the package record without passing the type.
     */
    public final void dispatchAction(Context context, int type, String packageName, int actionType) {
        ActionHandler handler = ActionHandler.getInstance();
        if (kindOne == actionType) {
            handler.removeImpressionRecord(context, type, packageName);
        } else if (kindTwo == actionType) {
            handler.removeClickRecord(context, type, packageName);
        } else if (kindThree == actionType) {
            handler.removeConversionRecord(context, type, packageName);
        } else if (kindFour == actionType) {
            handler.removePackageRecord(context, packageName);
        }
    }

    public void setStoreName(String value) {
        storeName = value;
    }

    /**
     * Stores a copy of idArray, so later writes to the caller's array don't change the exclusions.
     * A null or empty array clears the exclusions for that type, fallback ids go into pendingIds,
     * and an unknown type leaves every array untouched.
     */
    public void setIds(int type, int[] idArray) {
        if (type == ActionHandler.TYPE_REMOTE) {
            remoteIds = null;
            if (idArray != null && idArray.length > 0) {
                remoteIds = new int[idArray.length];
                System.arraycopy(idArray, 0, remoteIds, 0, idArray.length);
            }
        } else if (type == ActionHandler.TYPE_LOCAL) {
            localIds = null;
            if (idArray != null && idArray.length > 0) {
                localIds = new int[idArray.length];
                System.arraycopy(idArray, 0, localIds, 0, idArray.length);
            }
        } else if (type == ActionHandler.TYPE_STATIC) {
            staticIds = null;
            if (idArray != null && idArray.length > 0) {
                staticIds = new int[idArray.length];
                System.arraycopy(idArray, 0, staticIds, 0, idArray.length);
            }
        } else if (type == ActionHandler.TYPE_FALLBACK) {
            pendingIds = null;
            if (idArray != null && idArray.length > 0) {
                pendingIds = new int[idArray.length];
                System.arraycopy(idArray, 0, pendingIds, 0, idArray.length);
            }
        } else if (type == ActionHandler.TYPE_QUEUED) {
            queuedIds = null;
            if (idArray != null && idArray.length > 0) {
                queuedIds = new int[idArray.length];
                System.arraycopy(idArray, 0, queuedIds, 0, idArray.length);
            }
        }
    }

    /**
     * Only the width decides the code: below 720 gives "s", 720 to 1079 gives "m", 1080 to 1439
     * gives "l", and 1440 and up gives "x". For example, 1080 gives "l"; height is not read.
     */
    public void setScreenDensity(int width, int height) {
        if (width < smallWidth) {
            screenDensity = "s";
        } else if (width < mediumWidth) {
            screenDensity = "m";
        } else if (width < largeWidth) {
            screenDensity = "l";
        } else {
            screenDensity = "x";
        }
    }


    public void setReferrer(String value) {
        referrer = value;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    /**
     * When checkSdk is true, stored records for packages missing from the list are purged and
     * failing items are removed before sorting. Sorting works on a copy and then refills the same
     * list object, so lists returned earlier by the get-items methods see the result.
     */
    public void sortAndTrim(Context context, int type, boolean checkSdk) {

        if (checkSdk) {
            handleAllIds(context, type, false);
            filterItems(context, type, false);
        }

        try {

            // Remote and static lists keep at most maxCount items, dropped from the low-priority
            // end; with 13 remote items, the 3 lowest are removed. Collections.sort is stable, so
            // equal priorities keep their current order, which after the add methods is newest
            // first.
            if (type == ActionHandler.TYPE_REMOTE) {
                if (remoteItems != null && remoteItems.size() > 0) {
                    ArrayList<AdInfo> rmtLst = new ArrayList<>();
                    rmtLst.addAll(remoteItems);
                    Collections.sort(rmtLst, new PriorityComparator());
                    while (rmtLst.size() > maxCount) {
                        rmtLst.remove(rmtLst.size() - 1);
                    }

                    remoteItems.clear();
                    remoteItems.addAll(rmtLst);
                }
            } else if (type == ActionHandler.TYPE_LOCAL) {
                if (localItems != null && localItems.size() > 0) {
                    ArrayList<AdInfo> lclLst = new ArrayList<>();
                    lclLst.addAll(localItems);
                    Collections.sort(lclLst, new PriorityComparator());
                    localItems.clear();
                    localItems.addAll(lclLst);
                }
            } else if (type == ActionHandler.TYPE_STATIC) {
                if (staticItems != null && staticItems.size() > 0) {
                    ArrayList<AdInfo> stiLst = new ArrayList<>();
                    stiLst.addAll(staticItems);
                    Collections.sort(stiLst, new PriorityComparator());
                    while (stiLst.size() > maxCount) {
                        stiLst.remove(stiLst.size() - 1);
                    }

                    staticItems.clear();
                    staticItems.addAll(stiLst);
                }
            } else if (type == ActionHandler.TYPE_FALLBACK) {
                if (fallbackItems != null && fallbackItems.size() > 0) {
                    ArrayList<AdInfo> stiLst = new ArrayList<>();
                    stiLst.addAll(fallbackItems);
                    Collections.sort(stiLst, new PriorityComparator());
                    fallbackItems.clear();
                    fallbackItems.addAll(stiLst);
                }
            } else if (type == ActionHandler.TYPE_QUEUED) {
                if (queuedItems != null && queuedItems.size() > 0) {
                    ArrayList<AdInfo> stiLst = new ArrayList<>();
                    stiLst.addAll(queuedItems);
                    Collections.sort(stiLst, new PriorityComparator());
                    queuedItems.clear();
                    queuedItems.addAll(stiLst);
                }
            }

        } catch (Exception e) {

        }
        // Reached even when sorting threw, because the catch above swallows the exception.
        ready = true;
    }

    /**
     * Purges records and filters with afterRender set to true, which for the remote type selects
     * pendingItems; other types act on their own list. Only the remote type's pending list is then
     * sorted, in place and without trimming.
     */
    public void sortPending(Context context, int type) {
        handleAllIds(context, type, true);
        filterItems(context, type, true);
        if (type == ActionHandler.TYPE_REMOTE) {
            if (pendingItems != null && pendingItems.size() > 0) {
                Collections.sort(pendingItems, new PriorityComparator());
            }
        }
        ready = true;
    }

    /**
     * Stores a new AdInfo built from info, replacing the current first item or becoming the only
     * item if the list is empty. Any exception is swallowed and leaves the list as it was.
     */
    public void setLocalHead(AdInfo info) {
        try {
            AdInfo adInfo = new AdInfo(info);
            if (localItems == null) {
                localItems = new ArrayList<>();
            }
            if (localItems.size() == 0) {
                localItems.add(0, adInfo);
            } else {
                localItems.set(0, adInfo);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Puts a new AdInfo built from info at the front, so until the list is sorted the latest
     * addition is its head. Unlike setLocalHead, exceptions here reach the caller.
     */
    public void addLocalItem(AdInfo info) {
        AdInfo adInfo = new AdInfo(info);
        if (localItems == null) {
            localItems = new ArrayList<>();
        }
        localItems.add(0, adInfo);
    }

    /**
     * Replaces or creates the head of remoteItems, following the same rules as setLocalHead.
     */
    public void setRemoteHead(AdInfo info) {
        try {
            AdInfo adInfo = new AdInfo(info);
            if (remoteItems == null) {
                remoteItems = new ArrayList<>();
            }
            if (remoteItems.size() == 0) {
                remoteItems.add(0, adInfo);
            } else {
                remoteItems.set(0, adInfo);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Front insertion, as in addLocalItem; sortAndTrim later reorders these items and trims them
     * to maxCount.
     */
    public void addRemoteItem(AdInfo info) {
        AdInfo adInfo = new AdInfo(info);
        if (remoteItems == null) {
            remoteItems = new ArrayList<>();
        }
        remoteItems.add(0, adInfo);
    }

    /**
     * Replaces or creates the head of staticItems, following the same rules as setLocalHead.
     */
    public void setStaticHead(AdInfo info) {

        try {
            AdInfo adInfo = new AdInfo(info);
            if (staticItems == null) {
                staticItems = new ArrayList<>();
            }
            if (staticItems.size() == 0) {
                staticItems.add(0, adInfo);
            } else {
                staticItems.set(0, adInfo);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Front insertion, as in addLocalItem; addSelfEntry appends to the end instead.
     */
    public void addStaticItem(AdInfo info) {
        AdInfo adInfo = new AdInfo(info);
        if (staticItems == null) {
            staticItems = new ArrayList<>();
        }
        staticItems.add(0, adInfo);
    }

    /**
     * Replaces or creates the head of fallbackItems, following the same rules as setLocalHead.
     */
    public void setFallbackHead(AdInfo info) {

        try {
            AdInfo adInfo = new AdInfo(info);
            if (fallbackItems == null) {
                fallbackItems = new ArrayList<>();
            }
            if (fallbackItems.size() == 0) {
                fallbackItems.add(0, adInfo);
            } else {
                fallbackItems.set(0, adInfo);
            }
        } catch (Exception e) {

        }
    }

    public void addFallbackItem(AdInfo info) {
        AdInfo adInfo = new AdInfo(info);
        if (fallbackItems == null) {
            fallbackItems = new ArrayList<>();
        }
        fallbackItems.add(0, adInfo);
    }

    /**
     * Replaces or creates the head of pendingItems, following the same rules as setLocalHead.
     */
    public void setPendingHead(AdInfo info) {

        try {
            AdInfo adInfo = new AdInfo(info);
            if (pendingItems == null) {
                pendingItems = new ArrayList<>();
            }
            if (pendingItems.size() == 0) {
                pendingItems.add(0, adInfo);
            } else {
                pendingItems.set(0, adInfo);
            }
        } catch (Exception e) {

        }

    }

    public void addPendingItem(AdInfo info) {
        AdInfo adInfo = new AdInfo(info);
        if (pendingItems == null) {
            pendingItems = new ArrayList<>();
        }
        pendingItems.add(0, adInfo);
    }

    /**
     * Replaces or creates the head of queuedItems, following the same rules as setLocalHead.
     */
    public void setQueuedHead(AdInfo info) {

        try {
            AdInfo adInfo = new AdInfo(info);
            if (queuedItems == null) {
                queuedItems = new ArrayList<>();
            }
            if (queuedItems.size() == 0) {
                queuedItems.add(0, adInfo);
            } else {
                queuedItems.set(0, adInfo);
            }
        } catch (Exception e) {

        }
    }

    public void addQueuedItem(AdInfo info) {
        AdInfo adInfo = new AdInfo(info);
        if (queuedItems == null) {
            queuedItems = new ArrayList<>();
        }
        queuedItems.add(0, adInfo);
    }

    /**
     * The result depends on whether the item's package is installed and enabled. If it is, "link"
     * resolves installedLinkUrl, "run" returns the package name itself, and "show" or any other
     * action returns "". If it is not, "install" picks a store URL, "link" resolves linkUrl, and
     * anything else returns "".
     */
    public String resolveLink(Context context, AdInfo info) {
        if (isAppEnabled(context, info.getPackageName(), null)) {
            if (info.getInstalledAction().equals(actionLink)) {
                String url = info.getInstalledLinkUrl();
                if (url != null && !url.equals("")) {
                    return resolveUrl(context, url, info);
                } else {
                    return "";
                }
            } else if (info.getInstalledAction().equals(actionRun)) {
                return info.getPackageName();
            } else if (info.getInstalledAction().equals(actionShow)) {
                return "";
            }

        } else {
            if (info.getNotInstalledAction().equals(actionInstall)) {

                if (storeName.equals("oneStore")) {
                    String url = (info.getOneStoreUrl().equals("")) ? info.getMarketUrl() : info.getOneStoreUrl();
                    return resolveUrl(context, url, info);
                } else {
                    String url = (info.getMarketUrl().equals("")) ? info.getOneStoreUrl() : info.getMarketUrl();
                    return resolveUrl(context, url, info);
                }
            } else if (info.getNotInstalledAction().equals(actionLink)) {
                String url = info.getLinkUrl();
                if (url != null && !url.equals("")) {
                    return resolveUrl(context, url, info);
                } else {
                    return "";
                }
            } else if (info.getNotInstalledAction().equals(actionShow)) {
                return "";
            }
        }
        return "";
    }


    public final String resolveUrl(Context context, String url, AdInfo info) {
        if (url == null || url.equals("")) {
            return info.getDefaultUrl();
        }

        if (url.startsWith(oneStoreScheme)) {
            if (!isOneStoreInstalled(context)) {
                url = info.getMarketUrl();
                if (isPlayStoreInstalled(context)) {
                    if (!(url.startsWith(marketScheme) || url.startsWith(httpScheme))) {
                        url = info.getAlternateUrl();
                    }
                } else {
                    if (!url.startsWith(httpScheme)) {
                        url = info.getDefaultUrl();
                    }
                }
            }
        } else if (url.startsWith(marketScheme)) {
            if (!isPlayStoreInstalled(context)) {
                url = info.getDefaultUrl();
            }
        }
        return url;
    }

    /**
     * Any exception, including the one thrown for a package that is not installed, makes this
     * return "".
     */
    public String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns true only when the package is found, its application is enabled and, if appName is
     * non-empty, its loaded label equals appName exactly. A missing package makes getPackageInfo
     * throw, which lands in the catch and gives false; so does any other exception.
     */
    public boolean isAppEnabled(Context context, String packageName, String appName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                if (ai.enabled) {
                    if (appName == null || appName.equals("") || ai.loadLabel(pm).toString().equals(appName)) {
                        return true;
                    } else {
                        return false;
                    }

                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    // Returns true while the item is not excluded by id and its time window covers the timestamp
    public boolean isFilteredOut(Context context, int type, AdInfo info) {
        boolean valid = true;

        if (type == ActionHandler.TYPE_REMOTE) {
            if (remoteIds != null) {
                for (int i = 0; i < remoteIds.length; i++) {
                    if (remoteIds[i] == info.getId()) {
                        valid = false;
                        break;
                    }
                }
            }
        } else if (type == ActionHandler.TYPE_LOCAL) {
            if (localIds != null) {
                for (int i = 0; i < localIds.length; i++) {
                    if (localIds[i] == info.getId()) {
                        valid = false;
                        break;
                    }
                }
            }
        } else if (type == ActionHandler.TYPE_STATIC) {
            if (staticIds != null) {
                for (int i = 0; i < staticIds.length; i++) {
                    if (staticIds[i] == info.getId()) {
                        valid = false;
                        break;
                    }
                }
            }
        } else if (type == ActionHandler.TYPE_FALLBACK) {
            if (pendingIds != null) {
                for (int i = 0; i < pendingIds.length; i++) {
                    if (pendingIds[i] == info.getId()) {
                        valid = false;
                        break;
                    }
                }
            }
        } else if (type == ActionHandler.TYPE_QUEUED) {
            if (queuedIds != null) {
                for (int i = 0; i < queuedIds.length; i++) {
                    if (queuedIds[i] == info.getId()) {
                        valid = false;
                        break;
                    }
                }
            }
        }

        // Start check: the item needs a positive start time no later than a positive timestamp.
        // For example, start 100 passes at timestamp 150, and start 200 fails.
        if (valid) {
            if (info.getStartTime() <= 0 || timestamp <= 0 || info.getStartTime() > timestamp) {
                valid = false;
            }
        }

        // End check: the end time must be positive and at least the timestamp, so start 100 and
        // end 200 pass at timestamp 150 and fail at 250. Only a failure here removes the package's
        // impression, click, conversion and package records; an id or start failure leaves them in
        // place.
        if (valid) {
            if (info.getEndTime() > 0 && timestamp > 0 && info.getEndTime() >= timestamp) {
                valid = true;
            } else {
                valid = false;
            }
            if (!valid) {
                ActionHandler handler = ActionHandler.getInstance();
                handler.removeImpressionRecord(context, type, info.getPackageName());
                handler.removeClickRecord(context, type, info.getPackageName());
                handler.removeConversionRecord(context, type, info.getPackageName());
                handler.removePackageRecord(context, info.getPackageName());
            }
        }
        return valid;
    }


    /**
     * True if any of three fixed packages is enabled and labelled exactly oneStoreLabel; an
     * enabled package with a different label does not count.
     */
    public final boolean isOneStoreInstalled(Context context) {
        if (!isAppEnabled(context, "com.skt.skaf.A000Z00040", oneStoreLabel)) {
            if (!isAppEnabled(context, "com.kt.olleh.storefront", oneStoreLabel)) {
                if (!isAppEnabled(context, "com.priralio.appstore", oneStoreLabel)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * String.split reads delimiter as a regular expression, so "," works literally while
     * characters such as "." or "|" would not. Each name is trimmed, so "a, b" checks "a" and then
     * "b", and the method returns true at the first enabled package.
     */
    public final boolean isAnyAppEnabled(Context context, String packageNames, String delimiter) {
        if (packageNames == null || packageNames.equals("")) {
            return false;
        }

        String[] packages = packageNames.split(delimiter);
        if (packages != null) {
            for (String packageName : packages) {
                packageName = packageName.trim();

                if (isAppEnabled(context, packageName, null)) {
                    return true;
                }


            }
        }
        return false;
    }

    /**
     * Removes failing items from the chosen list in place. Index i advances only past kept items,
     * while j runs over the original size, so each item is examined once. With [A valid, B
     * invalid, C valid], A is kept (i becomes 1), B is removed at index 1, and C is then read at
     * index 1 and kept.
     */
    public final void filterItems(Context context, int type, boolean afterRender) {
        ArrayList<AdInfo> items = null;

        int cnt = 0;
        if (type == ActionHandler.TYPE_REMOTE) {
            if (afterRender) {
                if (pendingItems != null) {
                    items = pendingItems;
                    cnt = items.size();
                }
            } else {
                if (remoteItems != null) {
                    items = remoteItems;
                    cnt = items.size();
                }
            }
        } else if (type == ActionHandler.TYPE_LOCAL) {
            if (localItems != null) {
                items = localItems;
                cnt = items.size();
            }
        } else if (type == ActionHandler.TYPE_STATIC) {
            if (staticItems != null) {
                items = staticItems;
                cnt = items.size();
            }
        } else if (type == ActionHandler.TYPE_FALLBACK) {
            if (fallbackItems != null) {
                items = fallbackItems;
                cnt = items.size();
            }
        } else if (type == ActionHandler.TYPE_QUEUED) {
            if (queuedItems != null) {
                items = queuedItems;
                cnt = items.size();
            }
        }

        AdInfo ad = null;
        int i = 0;
        // The list is read again on each pass rather than through items, so a list emptied by
        // earlier removals ends the loop through the break branches.
        for (int j = 0; j < cnt; j++) {
            try {

                if (type == ActionHandler.TYPE_REMOTE) {
                    if (afterRender) {
                        if (pendingItems != null && !pendingItems.isEmpty())
                            ad = pendingItems.get(i);
                        else
                            break;
                    } else {
                        if (remoteItems != null && !remoteItems.isEmpty())
                            ad = remoteItems.get(i);
                        else
                            break;
                    }
                } else if (type == ActionHandler.TYPE_LOCAL) {
                    if (localItems != null && localItems.size() != 0)
                        ad = localItems.get(i);
                    else
                        break;
                } else if (type == ActionHandler.TYPE_STATIC) {
                    if (staticItems != null && staticItems.size() != 0)
                        ad = staticItems.get(i);
                    else
                        break;
                } else if (type == ActionHandler.TYPE_FALLBACK) {
                    if (fallbackItems != null && fallbackItems.size() != 0)
                        ad = fallbackItems.get(i);
                    else
                        break;
                } else if (type == ActionHandler.TYPE_QUEUED) {
                    if (queuedItems != null && queuedItems.size() != 0)
                        ad = queuedItems.get(i);
                    else
                        break;
                }
            } catch (Exception e) {
                logError(tag, e);
            }

            if (ad == null)
                break;

            boolean valid = true;

            // The checks run in this order, each only if the ones before passed: enabled flag, id
            // exclusion, start time, end time, minimum SDK, required packages, and
            // hide-when-installed. A disabled item is dropped without any record removal.
            if (ad.isEnabled()) {


                if (type == ActionHandler.TYPE_REMOTE) {
                    if (remoteIds != null) {
                        for (int k = 0; k < remoteIds.length; k++) {
                            if (remoteIds[k] == ad.getId()) {
                                valid = false;
                                break;
                            }
                        }
                    }
                } else if (type == ActionHandler.TYPE_LOCAL) {
                    if (localIds != null) {
                        for (int k = 0; k < localIds.length; k++) {
                            if (localIds[k] == ad.getId()) {
                                valid = false;
                                break;
                            }
                        }
                    }
                } else if (type == ActionHandler.TYPE_STATIC) {
                    if (staticIds != null) {
                        for (int k = 0; k < staticIds.length; k++) {
                            if (staticIds[k] == ad.getId()) {
                                valid = false;
                                break;
                            }
                        }
                    }
                } else if (type == ActionHandler.TYPE_FALLBACK) {
                    if (pendingIds != null) {
                        for (int k = 0; k < pendingIds.length; k++) {
                            if (pendingIds[k] == ad.getId()) {
                                valid = false;
                                break;
                            }
                        }
                    }
                } else if (type == ActionHandler.TYPE_QUEUED) {
                    if (queuedIds != null) {
                        for (int k = 0; k < queuedIds.length; k++) {
                            if (queuedIds[k] == ad.getId()) {
                                valid = false;
                                break;
                            }
                        }
                    }
                }

                if (valid) {
                    if (ad.getStartTime() <= 0 || timestamp <= 0 || ad.getStartTime() > timestamp) {
                        valid = false;
                    }
                }


                // Same end-time rule as isFilteredOut: only this failure purges the package's
                // stored records.
                if (valid) {
                    if (ad.getEndTime() > 0 && timestamp > 0 && ad.getEndTime() >= timestamp) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                    if (!valid) {
                        ActionHandler handler = ActionHandler.getInstance();
                        handler.removeImpressionRecord(context, type, ad.getPackageName());
                        handler.removeClickRecord(context, type, ad.getPackageName());
                        handler.removeConversionRecord(context, type, ad.getPackageName());

                        handler.removePackageRecord(context, ad.getPackageName());
                    }
                }

                // An item is dropped when its minSdkVersion is above the running device's SDK
                // level; for example, a value of 21 fails on an SDK 19 device.
                if (valid) {
                    if (ad.getMinSdkVersion() > Build.VERSION.SDK_INT) {
                        valid = false;
                    }
                }

                // When the item requires installed packages, at least one of its comma-separated
                // package names must be installed and enabled.
                if (valid) {
                    if (ad.requiresInstalledPackages() && !isAnyAppEnabled(context, ad.getRequiredPackages(), ",")) {
                        valid = false;


                    }
                }

                // An item whose own package is already installed and whose installed action is
                // "hide" is dropped.
                if (valid) {
                    if (isAppEnabled(context, ad.getPackageName(), null) && ad.getInstalledAction().equals(actionHide)) {
                        valid = false;
                    }
                }

            } else {
                valid = false;
            }


            // Kept items move i forward, while a removed item leaves i in place because the next
            // item slides down into index i.
            if (valid) {
                i++;
            } else {
                try {

                    if (type == ActionHandler.TYPE_REMOTE) {
                        if (afterRender) {
                            pendingItems.remove(i);

                        } else {
                            remoteItems.remove(i);
                        }
                    } else if (type == ActionHandler.TYPE_LOCAL) {
                        localItems.remove(i);
                    } else if (type == ActionHandler.TYPE_STATIC) {
                        staticItems.remove(i);
                    } else if (type == ActionHandler.TYPE_FALLBACK) {
                        fallbackItems.remove(i);
                    } else if (type == ActionHandler.TYPE_QUEUED) {
                        queuedItems.remove(i);
                    }
                } catch (Exception e) {
                    logError(tag, e);
                }
            }
        }
    }

    /**
     * Purges stored records for package names that no longer appear in the chosen list. With ids
     * ["a","b"] and a list holding only package "a", dispatchAction runs for "b" alone. A null
     * list treats every id as missing, and null ids do nothing. An exception while reading one
     * item is logged, and that item counts as not matching.
     */
    public final void handleIds(Context context, int type, boolean afterRender, int actionType, String[] ids) {

        ArrayList<AdInfo> items = null;
        if (type == ActionHandler.TYPE_REMOTE) {
            if (afterRender) {
                items = pendingItems;
            } else {
                items = remoteItems;
            }
        } else if (type == ActionHandler.TYPE_LOCAL) {
            items = localItems;
        } else if (type == ActionHandler.TYPE_STATIC) {
            items = staticItems;
        } else if (type == ActionHandler.TYPE_FALLBACK) {
            items = fallbackItems;
        } else if (type == ActionHandler.TYPE_QUEUED) {
            items = queuedItems;
        }
        if (ids != null) {
            if (items != null) {
                for (int i = 0; i < ids.length; i++) {
                    boolean isFound = false;
                    for (int j = 0; j < items.size(); j++) {
                        try {
                            String packageName = items.get(j).getPackageName();
                            if (ids[i].equals(packageName)) {
                                isFound = true;
                                break;
                            }
                        } catch (Exception e) {
                            logError(tag, e);
                        }
                    }
                    if (!isFound) {
                        dispatchAction(context, type, ids[i], actionType);
                    }
                }
            } else {
                for (int i = 0; i < ids.length; i++) {
                    dispatchAction(context, type, ids[i], actionType);
                }
            }
        }
    }

    /**
     * Runs the purge for this type's impression, click and conversion records in that order; the
     * package record code kindFour is not used here.
     */
    public final void handleAllIds(Context context, int type, boolean afterRender) {
        ActionHandler handler = ActionHandler.getInstance();
        handleIds(context, type, afterRender, kindOne, handler.getImpressionPackages(context, type));
        handleIds(context, type, afterRender, kindTwo, handler.getClickPackages(context, type));
        handleIds(context, type, afterRender, kindThree, handler.getConversionPackages(context, type));

    }

    /**
     * Only the remote type has a pending list; other types are ignored.
     */
    public void clearPending(int type) {
        if (type == ActionHandler.TYPE_REMOTE) {
            if (pendingItems != null) {
                pendingItems.clear();
            }
        }
    }

    /**
     * Empties the lists but keeps the same list objects, so references obtained from the getters
     * stay valid and see empty lists. Ids, timestamp, storeName and ready are not changed.
     */
    public void clearAll() {

        if (remoteItems != null) {
            remoteItems.clear();
        }
        if (localItems != null) {
            localItems.clear();
        }
        if (pendingItems != null) {
            pendingItems.clear();
        }
        if (staticItems != null) {
            staticItems.clear();
        }
        if (fallbackItems != null) {
            fallbackItems.clear();
        }
        if (queuedItems != null) {
            queuedItems.clear();
        }

    }

    /**
     * The pending list is not affected by type here; clearPending handles it.
     */
    public void clearList(int type) {

        if (type == ActionHandler.TYPE_REMOTE) {
            if (remoteItems != null) {
                remoteItems.clear();
            }
        } else if (type == ActionHandler.TYPE_LOCAL) {
            if (localItems != null) {
                localItems.clear();
            }
        } else if (type == ActionHandler.TYPE_STATIC) {
            if (staticItems != null) {
                staticItems.clear();
            }
        } else if (type == ActionHandler.TYPE_FALLBACK) {
            if (fallbackItems != null) {
                fallbackItems.clear();
            }
        } else if (type == ActionHandler.TYPE_QUEUED) {
            if (queuedItems != null) {
                queuedItems.clear();
            }
        }
    }

    /**
     * Clears the lists, nulls them and nulls the shared instance, so the next getInstance returns
     * a new object. A caller still holding this object sees null lists until a head getter or add
     * method recreates them. Ids, referrer and screenDensity keep their values.
     */
    public void reset() {
        timestamp = 0;
        clearAll();
        localItems = null;
        remoteItems = null;
        pendingItems = null;
        staticItems = null;
        fallbackItems = null;
        queuedItems = null;
        instance = null;
        storeName = "";
        ready = false;
    }

    public final void logError(String tag, Throwable t) {
        Logger2.error(tag, t);

    }

    /**
     * Checks only this one package, with no label match, unlike isOneStoreInstalled.
     */
    public final boolean isPlayStoreInstalled(Context context) {
        return isAppEnabled(context, "com.android.vending", null);
    }

    /**
     * Appends an entry for the host app's own package at the end of the static list. Start time
     * 1000 passes the start check whenever timestamp is at least 1000. The end is the current time
     * plus 1,000,000 ms, about 16 minutes 40 seconds, after which filtering drops the entry.
     * Priority 1000 places it ahead of lower-priority items once the list is sorted.
     */
    public void addSelfEntry(Context context) {
        if (staticItems == null) {
            staticItems = new ArrayList<>();
        }
        AdInfo self = new AdInfo();
        self.setEnabled(true);
        self.setPackageName(context.getPackageName());
        long baseId = 1000;
        self.setStartTime(baseId);
        self.setEndTime(System.currentTimeMillis() + 1000000);
        self.setPriority(1000);
        self.setSelfEntry(true);
        self.setCloseable(false);
        self.setRemovable(false);
        self.setMinSdkVersion(8);
        staticItems.add(self);
    }
}
