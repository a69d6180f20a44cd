package com.igaworks.dfinery.internal.storage;

import com.telsarix.database.SpoofingDatabase;
import com.telsarix.database.entity.AlarmScanData;
import com.telsarix.database.entity.AuthData;
import com.telsarix.database.entity.MalwareData;
import com.telsarix.database.entity.ProfileData;
import com.telsarix.database.entity.RemoteData;
import com.telsarix.database.entity.SpoofingData;
import com.telsarix.database.entity.ThirdPartyConsentData;
import com.telsarix.database.entity.ThreatAppData;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;

import java.util.List;

/**
 * One entry point to the app database for screens, managers and workers: each call goes to the DAO
 * of the application's SpoofingDatabase (V3MPApplication.getDatabase()).
 */
public class DataAccessFacade {
    private final SpoofingDatabase database;

    public DataAccessFacade() {
        this.database = V3MPApplication.getDatabase();
    }

    // tbl_spoofing

    public void insertSpoofingData(SpoofingData spoofingData) {
        database.getSpoofingDao().insertSpoofingData(spoofingData);
    }

    public void deleteSpoofingData(long id) {
        database.getSpoofingDao().deleteSpoofingData(id);
    }

    /** Links the threat apps found for the event (app ids joined by "/"). */
    public void updateSpoofingData(int id, String appId) {
        database.getSpoofingDao().saveDetectionResult(id, appId);
    }

    public SpoofingData getLatestSpoofingData() {
        return database.getSpoofingDao().findLatestSpoofingData();
    }

    public SpoofingData getOldestSpoofingData() {
        return database.getSpoofingDao().findOldestSpoofingData();
    }

    public List<SpoofingData> getAllThreatAppRecords() {
        return database.getSpoofingDao().findAllSpoofingData();
    }

    /** The events shown as detections: a caller-id mismatch with its apps, or a number mismatch (100). */
    public List<SpoofingData> getAllThreatApps() {
        return database.getSpoofingDao().findDetectedSpoofingData();
    }

    public List<SpoofingData> getThreatAppsSince(long detectTime) {
        return database.getSpoofingDao().findSpoofingDataSince(detectTime);
    }

    // tbl_threat_app_data

    public ThreatAppData getThreatAppById(long appId) {
        return database.getThreatAppDao().findThreatAppByAppId(appId);
    }

    public ThreatAppData getThreatAppByPath(String path) {
        return database.getThreatAppDao().findThreatApp(path);
    }

    public List<ThreatAppData> getThreatAppsByName(String name) {
        return database.getThreatAppDao().findThreatAppsByName(name);
    }

    public List<ThreatAppData> getThreatAppsAfter(long detectTime) {
        return database.getThreatAppDao().findThreatAppsSince(detectTime);
    }

    public List<ThreatAppData> selectThreatAppDataByCategory(String category) {
        return database.getThreatAppDao().findThreatAppsByCategory(category);
    }

    public List<ThreatAppData> selectInstalledThreatAppDataByCategory(String category) {
        return database.getThreatAppDao().findInstalledThreatApps(category);
    }

    public List<ThreatAppData> selectThreatAppDataByRemoveStatus(boolean removeStatus) {
        return database.getThreatAppDao().findThreatAppsByFlag(removeStatus);
    }

    public void updateThreatAppDataByRemoveStatus(boolean removeStatus, String name) {
        database.getThreatAppDao().updateThreatAppFlag(removeStatus, name);
    }

    public void updateThreatAppExceptionStatus(boolean exceptionStatus, String name, String path) {
        database.getThreatAppDao().updateFlagByPackage(exceptionStatus, name, path);
    }

    // tbl_alarm_data

    public void saveAlarmScan(AlarmScanData alarmScanData) {
        database.getAlarmScanDao().insert(alarmScanData);
    }

    public List<AlarmScanData> getAlarmScansAfter(long time) {
        return database.getAlarmScanDao().getAlarmsAfter(time);
    }

    public void deleteAlarmScansBefore(long time) {
        database.getAlarmScanDao().deleteBefore(time);
    }

    // tbl_auth

    public void saveAuthData(AuthData authData) {
        database.getAuthDao().insert(authData);
    }

    /** The stored expiry of the licence (epoch ms), 0 when there is none. */
    public long getAuthCount(String licenseKey) {
        return database.getAuthDao().getExpiredByLicense(licenseKey);
    }

    public void deleteAuthData(String licenseKey) {
        database.getAuthDao().deleteByLicense(licenseKey);
    }

    // tbl_profile

    public ProfileData getProfile(String client) {
        return database.getProfileDao().getProfile(client);
    }

    public long insertProfile(ProfileData profileData) {
        return database.getProfileDao().insert(profileData);
    }

    public int updateProfile(ProfileData profileData) {
        return database.getProfileDao().update(profileData);
    }

    // tbl_third_party_consent_data

    /** The customer codes stored. */
    public List<String> getConsentList() {
        return database.getConsentDao().findConsentHistory();
    }

    public List<ThirdPartyConsentData> getAllConsents() {
        return database.getConsentDao().findAllConsents();
    }

    public ThirdPartyConsentData getConsent(String customerCode) {
        return database.getConsentDao().findConsent(customerCode);
    }

    public String getConsentValue(String customerCode) {
        return database.getConsentDao().findConsentValue(customerCode);
    }

    public void saveConsent(ThirdPartyConsentData consent) {
        database.getConsentDao().saveConsent(consent);
    }

    public long insertConsent(ThirdPartyConsentData consent) {
        return database.getConsentDao().insertConsent(consent);
    }

    public void deleteConsent(String customerCode) {
        database.getConsentDao().deleteConsent(customerCode);
    }

    public int updateConsentValue(String agreeType, String customerCode) {
        return database.getConsentDao().updateAgreeType(agreeType, customerCode);
    }

    public List<ThirdPartyConsentData> getExpiredConsents() {
        return database.getConsentDao().findExpiredConsents();
    }

    public List<ThirdPartyConsentData> getThirdPartyConsentDataForServer() {
        return database.getConsentDao().findPendingConsents();
    }

    public List<String> getActiveConsents() {
        return database.getConsentDao().findActiveConsents();
    }

    // tbl_remote

    public void insertRemoteData(RemoteData remoteData) {
        database.getRemoteDao().insert(remoteData);
    }

    public RemoteData getLatestRemoteData() {
        return database.getRemoteDao().getRemoteData();
    }

    public List<RemoteData> getRemoteDataSince(long time) {
        return database.getRemoteDao().getBetween(time, System.currentTimeMillis());
    }

    public void deleteRemoteDataBefore(long time) {
        database.getRemoteDao().deleteBefore(time);
    }

    public void clearRemoteData() {
        database.getRemoteDao().clear();
    }

    // tbl_malware_data

    public void insertMalwareData(MalwareData malwareData) {
        database.getMalwareDao().insert(malwareData);
    }

    public MalwareData getMalwareByPackage(String pkgName) {
        return database.getMalwareDao().getMalware(pkgName);
    }

    public MalwareData getMalwareData() {
        return database.getMalwareDao().getLatestMalware();
    }

    public List<MalwareData> getMalwareByFlag(boolean removeStatus) {
        return database.getMalwareDao().getMalwareByRemoveStatus(removeStatus);
    }

    public List<MalwareData> getMalwareDataSince(long time) {
        return database.getMalwareDao().getMalwareAfter(time);
    }

    public void updateMalwareRemoveStatus(boolean removeStatus, long updatedTime, String pkgName) {
        database.getMalwareDao().updateRemoveStatus(removeStatus, updatedTime, pkgName);
    }

    public void deleteMalwareData(String pkgName) {
        database.getMalwareDao().delete(pkgName);
    }
}
