/*
 * Caps how often each ad may be clicked. For each of two screen tags, ACTIVITY_TYPE_MAIN and
 * ACTIVITY_TYPE_AVINFOVIEW, it keeps one JSON array of per-ad click records in preferences.
 * refreshBannerClicks rebuilds a tag's array from the current ad list in ActionCache and carries
 * over the user's counts; recordClick bumps the count of one ad; isWithinLimit and getClickCount
 * read the counts back. recordClick only updates records that already exist, so
 * refreshBannerClicks must have run for an ad before its clicks are counted. Each method reloads
 * or rewrites the whole array through loadBannerClicks and saveBannerClicks, which must use the
 * same key names.
 */
package com.igaworks.dfinery.internal.banner;

import android.content.Context;

import com.igaworks.dfinery.internal.banner2.ActionCache;
import com.igaworks.dfinery.internal.banner2.AdInfo;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ClickFrequencyManager {

    /**
     * A null ad is never allowed. An ad without capping, or outside its time window, is always
     * allowed. Inside the window, getClickCount is the cap: a cap of 3 allows clicks counted 0, 1 and
     * 2.
     */
    public static boolean isWithinLimit(Context context, AdInfo adInfo, String actTag) {

        if (adInfo != null) {
            if (adInfo.isClickApply()) {
                long curTime = System.currentTimeMillis();
                // Both window ends are inclusive, in milliseconds since the epoch. The cap is the
                // ad's current getClickCount, not the copy stored in the record.
                if (curTime >= adInfo.getClickStartTime() && curTime <= adInfo.getClickEndTime()) {
                    int clickCount = getClickCount(context, adInfo, actTag);
                    return clickCount < adInfo.getClickCount();
                }
            }
            return true;
        }
        return false;
    }

    public static ArrayList<ClickFrequencyRecord> loadBannerClicks(Context context, String actTag) {
        ArrayList<ClickFrequencyRecord> frequencyRecords = new ArrayList<>();

        String clickFrequencyJsonString = null;
        // Any other tag leaves the string null, which gives an empty list; a null tag throws from
        // the switch itself, outside the try.
        switch (actTag) {
            case "ACTIVITY_TYPE_MAIN":
                clickFrequencyJsonString = new PreferenceStore().getString(context, "KEY_MAIN_CLICK_FREQUENCY_LIST", "");
                break;
            case "ACTIVITY_TYPE_AVINFOVIEW":
                clickFrequencyJsonString = new PreferenceStore().getString(context, "KEY_AVINFO_CLICK_FREQUENCY_LIST", "");
                break;
        }

        try {
            // An empty or absent stored value means there are no records yet.
            if (clickFrequencyJsonString != null && !clickFrequencyJsonString.contentEquals("")) {

                JSONArray clickFrequencyJsonArray = new JSONArray(clickFrequencyJsonString);
                ClickFrequencyRecord record;
                JSONObject object;
                // A malformed entry stops parsing, but the records parsed before it are still
                // returned, since the exception is caught outside the loop.
                for (int index = 0; index < clickFrequencyJsonArray.length(); index++) {
                    object = clickFrequencyJsonArray.getJSONObject(index);
                    record = new ClickFrequencyRecord();
                    record.setProfileId(object.getInt("KEY_PROFILE_ID"));
                    record.setClickApply(object.getBoolean("KEY_CLICK_APPLY"));
                    record.setClickCountFromProfile(object.getInt("KEY_BANNER_CLICK_COUNT_FROM_PROFILE"));
                    record.setClickCountByUser(object.getInt("KEY_BANNER_CLICK_COUNT_BY_USER"));
                    record.setStartTime(object.getLong("KEY_CLICK_APPLY_START_TM"));
                    record.setEndTime(object.getLong("KEY_CLICK_APPLY_EMD_TM"));
                    frequencyRecords.add(record);
                }
            }
        } catch (Exception e) {
            Logger2.error("getBannerClickDataArray" , e);
        }
        return frequencyRecords;
    }

    /**
     * Gives the user's click count for the first record matching the ad's profile id, or 0 when none
     * matches or loading fails.
     */
    public static int getClickCount(Context context, AdInfo adInfo, String actTag) {

        int clickCountByUser = 0;

        try {
            ArrayList<ClickFrequencyRecord> frequencyRecords = loadBannerClicks(context, actTag);
            for (ClickFrequencyRecord record : frequencyRecords) {
                if (record.getProfileId() == adInfo.getProfileId()) {
                    clickCountByUser = record.getClickCountByUser();
                    break;
                }
            }
        } catch (Exception e) {
            Logger2.error("getClickCountByUser" , e);
        }

        return clickCountByUser;
    }

    public static void refreshBannerClicks(Context context, String actTag) {

        ArrayList<ClickFrequencyRecord> frequencyRecords = new ArrayList<>();

        ArrayList<AdInfo> profiles = null;

        // The main screen's ads come from ActionCache's local items and the AV info screen's from
        // its queued items; any other tag leaves profiles null, so nothing is saved.
        switch (actTag) {
            case "ACTIVITY_TYPE_MAIN":
                profiles = ActionCache.getInstance().getLocalItems();
                break;

            case "ACTIVITY_TYPE_AVINFOVIEW":
                profiles = ActionCache.getInstance().getQueuedItems();
                break;
        }

        ArrayList<ClickFrequencyRecord> records = loadBannerClicks(context, actTag);


        AdInfo adInfo;
        ClickFrequencyRecord record;

        // With no current ads, the stored array is left as it was.
        if (profiles != null && profiles.size() > 0) {
            if (records != null && records.size() > 0) {
                int profilesSize = profiles.size();
                int recordsSize = records.size();
                // The output follows the order of profiles, so records for ads no longer listed
                // are dropped and each listed ad gets exactly one record. Example: stored {7: 2
                // clicks}, current ads 7 and 9, with 7 still in its window, gives {7: 2, 9: 0}.
                for (int index = 0; index < profilesSize; index++) {

                    boolean found = false;

                    adInfo = profiles.get(index);
                    for (int jndex = 0; jndex < recordsSize; jndex++) {

                        record = records.get(jndex);

                        // Only the first stored record with the same profile id is carried over.
                        if (record.getProfileId() != adInfo.getProfileId()) {
                            continue;
                        } else {
                            found = true;
                        }

                        // The capping flag, cap and window come fresh from the ad; only the user's
                        // count is taken from the stored record.
                        ClickFrequencyRecord frequencyRecord = new ClickFrequencyRecord();
                        frequencyRecord.setProfileId(adInfo.getProfileId());
                        frequencyRecord.setClickApply(adInfo.isClickApply());
                        frequencyRecord.setClickCountFromProfile(adInfo.getClickCount());
                        // The count survives only while the ad is capped and the current time is
                        // inside its window. Otherwise it is 0, either set here or left at the
                        // field's default for uncapped ads.
                        if (adInfo.isClickApply()) {
                            long curTime = System.currentTimeMillis();
                            if (curTime >= adInfo.getClickStartTime() && curTime <= adInfo.getClickEndTime()) {
                                frequencyRecord.setClickCountByUser(record.getClickCountByUser());
                            } else {
                                frequencyRecord.setClickCountByUser(0);
                            }
                        }
                        frequencyRecord.setStartTime(adInfo.getClickStartTime());
                        frequencyRecord.setEndTime(adInfo.getClickEndTime());
                        frequencyRecords.add(frequencyRecord);
                        break;
                    }

                    if (!found) {
                        ClickFrequencyRecord newRecord = new ClickFrequencyRecord();
                        newRecord.setProfileId(adInfo.getProfileId());
                        newRecord.setClickApply(adInfo.isClickApply());
                        newRecord.setClickCountFromProfile(adInfo.getClickCount());
                        newRecord.setClickCountByUser(0);
                        newRecord.setStartTime(adInfo.getClickStartTime());
                        newRecord.setEndTime(adInfo.getClickEndTime());
                        frequencyRecords.add(newRecord);
                    }
                }
            } else {
                // Nothing is stored yet, so every ad starts at zero clicks.
                for (AdInfo profile : profiles) {
                    ClickFrequencyRecord newRecord = new ClickFrequencyRecord();
                    newRecord.setProfileId(profile.getProfileId());
                    newRecord.setClickApply(profile.isClickApply());
                    newRecord.setClickCountFromProfile(profile.getClickCount());
                    newRecord.setClickCountByUser(0);
                    newRecord.setStartTime(profile.getClickStartTime());
                    newRecord.setEndTime(profile.getClickEndTime());
                    frequencyRecords.add(newRecord);
                }
            }
            saveBannerClicks(context, frequencyRecords, actTag);
        }
    }

    public static void saveBannerClicks(Context context, ArrayList<ClickFrequencyRecord> records, String actTag) {
        try {
            // An empty list stores null under the tag's key. A null list throws inside the try and
            // is only logged.
            if (records.size() > 0) {
                JSONArray clickFrequencyJsonArray = new JSONArray();
                JSONObject object;
                for (ClickFrequencyRecord record : records) {
                    object = new JSONObject();
                    object.put("KEY_PROFILE_ID", record.getProfileId());
                    object.put("KEY_CLICK_APPLY", record.isClickApply());
                    object.put("KEY_BANNER_CLICK_COUNT_FROM_PROFILE", record.getClickCountFromProfile());
                    object.put("KEY_BANNER_CLICK_COUNT_BY_USER", record.getClickCountByUser());
                    object.put("KEY_CLICK_APPLY_START_TM", record.getStartTime());
                    object.put("KEY_CLICK_APPLY_EMD_TM", record.getEndTime());
                    clickFrequencyJsonArray.put(object);
                }
                String clickFrequencyJsonString = clickFrequencyJsonArray.toString();

                // Any other tag serializes the array but writes it nowhere.
                switch (actTag) {
                    case "ACTIVITY_TYPE_MAIN":
                        new PreferenceStore().putString(context, "KEY_MAIN_CLICK_FREQUENCY_LIST", clickFrequencyJsonString);

                        break;
                    case "ACTIVITY_TYPE_AVINFOVIEW":
                        new PreferenceStore().putString(context, "KEY_AVINFO_CLICK_FREQUENCY_LIST", clickFrequencyJsonString);

                        break;
                }
            } else {
                switch (actTag) {
                    case "ACTIVITY_TYPE_MAIN":
                        new PreferenceStore().putString(context, "KEY_MAIN_CLICK_FREQUENCY_LIST", null);
                        break;

                    case "ACTIVITY_TYPE_AVINFOVIEW":
                        new PreferenceStore().putString(context, "KEY_AVINFO_CLICK_FREQUENCY_LIST", null);
                        break;
                }
            }
        } catch (Exception e) {
            Logger2.error("setBannerClickDataArray" , e);
        }
    }
    
    /**
     * Any exception while loading, updating or saving is logged rather than thrown.
     */
    public static void recordClick(Context context, AdInfo adInfo, String activityMode) {
        try {
            ArrayList<ClickFrequencyRecord> records = loadBannerClicks(context, activityMode);
            // Only the first record with the ad's id changes. An ad without a record is not
            // counted, though the list is still written back.
            for (ClickFrequencyRecord record : records) {
                if (record.getProfileId() != adInfo.getProfileId()) {
                    continue;
                } else {
                    // Uncapped records keep their count, and outside the window the count resets
                    // to 0 instead of going up. Example: a count of 1 inside the window becomes 2,
                    // which a cap of 3 still allows; one more click makes it 3, and isWithinLimit
                    // then returns false.
                    if (record.isClickApply()) {
                        long curTime = System.currentTimeMillis();
                        if (curTime >= record.getStartTime() && curTime <= record.getEndTime()) {
                            record.setClickCountByUser(record.getClickCountByUser() + 1);
                        } else {
                            record.setClickCountByUser(0);
                        }
                    }
                    break;
                }
            }
            // Saving an empty list here stores null under the key.
            saveBannerClicks(context, records, activityMode);
        } catch (Exception e) {
            Logger2.error("setClickCountByUser" , e);
        }
    }
}
