/*
 * Holds one ad's stored click-capping state: one record per profile id in the JSON array that
 * ClickFrequencyManager reads and writes.
 */
package com.igaworks.dfinery.internal.banner;

public class ClickFrequencyRecord {
    public int profileId;
    public boolean clickApply;
    /**
     * Cap copied from the ad; isWithinLimit checks the ad's own getClickCount instead.
     */
    public int clickCountFromProfile;
    public int clickCountByUser;
    /**
     * Window bounds in milliseconds, compared with System.currentTimeMillis and inclusive at both
     * ends.
     */
    public long startTime;
    public long endTime;

    public int getClickCountByUser() {
        return clickCountByUser;
    }

    public int getClickCountFromProfile() {
        return clickCountFromProfile;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getProfileId() {
        return profileId;
    }

    public boolean isClickApply() {
        return clickApply;
    }

    public void setClickApply(boolean clickApply) {
        this.clickApply = clickApply;
    }

    public void setClickCountByUser(int clickCountByUser) {
        this.clickCountByUser = clickCountByUser;
    }

    public void setClickCountFromProfile(int clickCountFromProfile) {
        this.clickCountFromProfile = clickCountFromProfile;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }
}
