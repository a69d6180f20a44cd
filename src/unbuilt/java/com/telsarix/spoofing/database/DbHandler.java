/*
 * Wraps the Room DAO for the spoofing and threat-app tables, fetching it through
 * V3MPApplication.d() on every call and passing arguments and results through unchanged. The three
 * insert methods alone add a check, dropping a null entity instead of forwarding it; the rest
 * return nulls and empty lists as the DAO gives them. Method names do not always match the table
 * they touch, so read the DAO query before changing a caller.
 */
package com.telsarix.spoofing.database;

import com.telsarix.spoofing.database.entity.SpoofingAppData;
import com.telsarix.spoofing.database.entity.SpoofingData;
import com.telsarix.spoofing.database.entity.ThreatAppData;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;

import java.util.List;

public class DbHandler {

    /**
     * No DAO is cached here; each call goes back to the application, so this class keeps no state
     * and any number of instances behave alike.
     */
    private SpoofingDao db() {
        return V3MPApplication.d().dao();
    }

    public int countSpoofing() {
        return db().countSpoofing();
    }

    public int countSpoofingAppData() {
        return db().countSpoofingAppData();
    }

    public int countThreatAppDataCount(String category, boolean installed) {
        return db().countThreatAppDataCount(category, installed);
    }

    /**
     * Calls the String overload of deleteOldSpoofingData, which deletes every tbl_spoofing_appdata
     * row with this name, not tbl_spoofing rows.
     */
    public void deleteSpoofingAppData(String name) {
        db().deleteOldSpoofingData(name);
    }

    /**
     * The long overload deletes the tbl_spoofing row whose id matches; an unknown id deletes
     * nothing.
     */
    public void deleteSpoofingData(long id) {
        db().deleteOldSpoofingData(id);
    }

    public void deleteThreatAppData(String name) {
        db().deleteThreatAppData(name);
    }

    /**
     * A null entity is ignored without error; otherwise the DAO inserts with REPLACE, so a row
     * with the same primary key is overwritten instead of failing.
     */
    public void insertSpoofingAppData(SpoofingAppData spoofingAppData) {
        if(spoofingAppData != null) {
            db().insertSpoofingAppData(spoofingAppData);
        }
    }

    public void insertSpoofingData(SpoofingData spoofingData) {
        if(spoofingData != null) {
            db().insertSpoofingData(spoofingData);
        }
    }

    public void insertThreatAppData(ThreatAppData threatAppData) {
        if(threatAppData != null) {
            db().insertThreatAppData(threatAppData);
        }
    }

    /**
     * First by detectTime ascending, not by insertion order; Room returns null when tbl_spoofing
     * is empty.
     */
    public SpoofingData selectFirstInsertedData() {
        return db().selectFirstInsertedData();
    }

    public SpoofingData selectLastInsertedData() {
        return db().selectLastInsertedData();
    }

    public List<SpoofingAppData> selectSpoofingAppData() {
        return db().selectSpoofingAppData();
    }

    public SpoofingAppData selectSpoofingAppDataByNameCert(String name, String certificate) {
        return db().selectSpoofingAppDataByNameCert(name, certificate);
    }

    public SpoofingAppData selectSpoofingAppDataByPkgName(String name) {
        return db().selectSpoofingAppDataByPkgName(name);
    }

    public List<SpoofingData> selectSpoofingData() {
        return db().selectSpoofingData();
    }

    /**
     * Despite the name this reads tbl_spoofing_appdata by its appId key and returns a
     * SpoofingAppData, or null when none matches.
     */
    public SpoofingAppData selectSpoofingDataByAppId(long appId) {
        return db().selectSpoofingDataByAppId(appId);
    }

    public List<SpoofingAppData> selectSpoofingDataByAppIdList(long appId) {
        return db().selectSpoofingDataByAppIdList(appId);
    }

    public List<SpoofingAppData> selectSpoofingDataByDetectTime(long detectTime) {
        return db().selectSpoofingDataByDetectTime(detectTime);
    }

    public List<SpoofingAppData> selectSpoofingDataByRemoveStatus(boolean removeStatus) {
        return db().selectSpoofingDataByRemoveStatus(removeStatus);
    }

    /**
     * Only rows with detectTime strictly greater than the argument come back, newest first;
     * passing 0 returns every row with a positive time.
     */
    public List<SpoofingData> selectSpoofingDataByTime(long detectTime) {
        return db().selectSpoofingDataByTime(detectTime);
    }

    /**
     * Matches tbl_spoofing rows whose slash-separated appId text contains this id; the DAO query
     * shows the pattern.
     */
    public List<SpoofingData> selectSpoofingDataContainAppId(long appId) {
        return db().selectSpoofingDataContainAppId(appId);
    }

    public List<ThreatAppData> selectThreatAppData() {
        return db().selectThreatAppData();
    }

    public List<ThreatAppData> selectThreatAppDataByCategory(String category) {
        return db().selectThreatAppDataByCategory(category);
    }

    public List<ThreatAppData> selectThreatAppDataByCategoryAndTime(String category, long detectTime) {
        return db().selectThreatAppDataByCategoryAndTime(category, detectTime);
    }

    public List<ThreatAppData> selectThreatAppDataByInstalled(boolean installed) {
        return db().selectThreatAppDataByInstalled(installed);
    }

    public ThreatAppData selectThreatAppDataByNameHashCert(String name, String hashCert) {
        return db().selectThreatAppDataByNameHashCert(name, hashCert);
    }

    public ThreatAppData selectThreatAppDataByPkgName(String name) {
        return db().selectThreatAppDataByPkgName(name);
    }

    public List<ThreatAppData> selectThreatAppDataByRemoveStatus(boolean removeStatus) {
        return db().selectThreatAppDataByRemoveStatus(removeStatus);
    }

    public ThreatAppData selectThreatDataByAppId(long appId) {
        return db().selectThreatDataByAppId(appId);
    }

    public void updateSpoofingAppData(SpoofingAppData spoofingAppData) {
        db().updateSpoofingAppData(spoofingAppData);
    }

    /**
     * Updates every tbl_spoofing_appdata row carrying this name, not one entity.
     */
    public void updateSpoofingAppDataByRemoveStatus(boolean removeStatus, String name) {
        db().updateSpoofingAppDataByRemoveStatus(removeStatus, name);
    }

    /**
     * Sets the appId text, the slash-separated list matched by selectSpoofingDataContainAppId, on
     * the tbl_spoofing row with this id.
     */
    public void updateSpoofingData(int id, String appId) {
        db().updateSpoofingData(id, appId);
    }

    public void updateThreatAppData(ThreatAppData threatAppData) {
        db().updateThreatAppData(threatAppData);
    }

    public void updateThreatAppDataByInstalled(boolean installed, String name) {
        db().updateThreatAppDataByInstalled(installed, name);
    }

    /**
     * Writes both flags together on every tbl_threat_app_data row with this name.
     */
    public void updateThreatAppDataByRemoveStatus(boolean removeStatus, boolean installed, String name) {
        db().updateThreatAppDataByRemoveStatus(removeStatus, installed, name);
    }
}
