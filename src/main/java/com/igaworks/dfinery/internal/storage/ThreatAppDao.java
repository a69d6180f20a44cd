package com.igaworks.dfinery.internal.storage;

import com.telsarix.database.entity.SpoofingData;
import com.telsarix.database.entity.ThreatAppData;

import java.util.List;

/**
 * Data access for tbl_spoofing and tbl_threat_app_data; implemented by ThreatDao.
 */
public interface ThreatAppDao {
    void insertSpoofingData(SpoofingData... spoofingData);

    long[] insertThreatApps(ThreatAppData... threatApps);

    void deleteThreatApp(String name, String path);

    ThreatAppData findThreatAppByAppId(long appId);

    ThreatAppData findThreatApp(String path);

    List<ThreatAppData> findThreatAppsByCategory(String category);

    List<ThreatAppData> findThreatAppsByCategorySince(String category, long detectTime);

    List<ThreatAppData> findInstalledThreatApps(String category);

    List<ThreatAppData> findThreatAppsByNameAndTime(String category, long time);

    List<ThreatAppData> findThreatAppsByNameRange(String category, long fromTime);

    List<ThreatAppData> findThreatAppsByName(String name);

    List<ThreatAppData> findThreatAppsByPair(String name, String certHash);

    List<ThreatAppData> findThreatAppsByFlag(boolean flag);

    void updateThreatApp(ThreatAppData threatApp);

    void saveDetectionResult(int id, String appId);

    SpoofingData findLatestSpoofingData();

    List<ThreatAppData> findThreatAppsSince(long detectTime);

    SpoofingData findOldestSpoofingData();

    void updateThreatAppFlag(boolean flag, String name);

    void updateThreatAppFlagPair(boolean isFlag, String name, String path);

    void updateFlagByPackage(boolean flag, String name, String path);

    List<ThreatAppData> findExceptedThreatApps(String category);

    List<ThreatAppData> findThreatAppsByPackageUntil(String category, long detectTime);

    void deleteSpoofingData(long id);

    List<SpoofingData> findSpoofingDataSince(long detectTime);

    List<SpoofingData> findDetectedSpoofingData();

    List<SpoofingData> findAllSpoofingData();

    List<SpoofingData> findSpoofingDataByAppIdSegment(long segment);

    void deleteThreatAppsByName(String name);

    void clearThreatAppPath(String name, String path);
}
