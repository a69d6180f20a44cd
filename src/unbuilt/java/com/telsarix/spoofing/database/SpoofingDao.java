package com.telsarix.spoofing.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.telsarix.spoofing.database.entity.SpoofingAppData;
import com.telsarix.spoofing.database.entity.SpoofingData;
import com.telsarix.spoofing.database.entity.ThreatAppData;

import java.util.List;

@Dao
public interface SpoofingDao {

    @Query("SELECT COUNT(*) FROM tbl_spoofing")
    int countSpoofing();

    @Query("SELECT COUNT(*) FROM tbl_spoofing_appdata")
    int countSpoofingAppData();

    /**
     * Boolean parameters bind as 1 or 0, matching the INTEGER installed column.
     */
    @Query("SELECT COUNT(*) FROM tbl_threat_app_data WHERE category = :category AND installed = :installed")
    int countThreatAppDataCount(String category, boolean installed);

    /**
     * Both delete methods are named deleteOldSpoofingData; Java picks the table by argument type,
     * long for tbl_spoofing ids and String for tbl_spoofing_appdata names.
     */
    @Query("DELETE FROM tbl_spoofing WHERE id = :id")
    void deleteOldSpoofingData(long id);

    @Query("DELETE FROM tbl_spoofing_appdata WHERE name = :name")
    void deleteOldSpoofingData(String name);

    @Query("DELETE FROM tbl_threat_app_data WHERE name = :name")
    void deleteThreatAppData(String name);

    /**
     * Varargs let one call insert several rows in one transaction; REPLACE deletes any row with
     * the same primary key before inserting the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSpoofingAppData(SpoofingAppData... spoofingAppDataList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSpoofingData(SpoofingData... spoofingData);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertThreatAppData(ThreatAppData... threatAppDataList);

    /**
     * Oldest row by detectTime; rows with equal times come back in whatever order SQLite yields,
     * and an empty table gives null.
     */
    @Query("SELECT * FROM tbl_spoofing ORDER BY detectTime ASC LIMIT 1")
    SpoofingData selectFirstInsertedData();

    @Query("SELECT * FROM tbl_spoofing ORDER BY detectTime DESC LIMIT 1")
    SpoofingData selectLastInsertedData();

    @Query("SELECT * FROM tbl_spoofing_appdata ORDER BY detectTime DESC")
    List<SpoofingAppData> selectSpoofingAppData();

    @Query("SELECT * FROM tbl_spoofing_appdata WHERE name = :name AND certificate = :certificate")
    SpoofingAppData selectSpoofingAppDataByNameCert(String name, String certificate);

    /**
     * name is not unique in the schema, so when several rows share a name Room returns the first
     * one the cursor yields.
     */
    @Query("SELECT * FROM tbl_spoofing_appdata WHERE name = :name ")
    SpoofingAppData selectSpoofingAppDataByPkgName(String name);

    @Query("SELECT * FROM tbl_spoofing ORDER BY detectTime DESC")
    List<SpoofingData> selectSpoofingData();

    @Query("SELECT * FROM tbl_spoofing_appdata WHERE appId = :appId")
    SpoofingAppData selectSpoofingDataByAppId(long appId);

    @Query("SELECT * FROM tbl_spoofing_appdata WHERE appId = :appId")
    List<SpoofingAppData> selectSpoofingDataByAppIdList(long appId);

    @Query("SELECT * FROM tbl_spoofing_appdata WHERE detectTime = :detectTime  ORDER BY detectTime DESC")
    List<SpoofingAppData> selectSpoofingDataByDetectTime(long detectTime);

    @Query("SELECT * FROM tbl_spoofing_appdata WHERE removeStatus = :removeStatus")
    List<SpoofingAppData> selectSpoofingDataByRemoveStatus(boolean removeStatus);

    /**
     * Strictly later than the given time, newest first.
     */
    @Query("SELECT * FROM tbl_spoofing WHERE detectTime > :detectTime ORDER BY detectTime DESC")
    List<SpoofingData> selectSpoofingDataByTime(long detectTime);

    /**
     * appId here is text holding ids each followed by a slash; for id 5 the first pattern matches
     * '3/5/7/' through '/5/', the second matches text starting '5/', and '15/' matches neither
     * since it lacks '/5/' and does not start with '5/'.
     */
    @Query("SELECT * FROM tbl_spoofing WHERE appId LIKE '%/' || :appId || '/%' or appId LIKE :appId ||'/%'")
    List<SpoofingData> selectSpoofingDataContainAppId(long appId);

    @Query("SELECT * FROM tbl_threat_app_data ORDER BY detectTime DESC")
    List<ThreatAppData> selectThreatAppData();

    @Query("SELECT * FROM tbl_threat_app_data WHERE category = :category ORDER BY detectTime DESC")
    List<ThreatAppData> selectThreatAppDataByCategory(String category);

    @Query("SELECT * FROM tbl_threat_app_data WHERE category = :category AND detectTime > :detectTime ORDER BY detectTime DESC")
    List<ThreatAppData> selectThreatAppDataByCategoryAndTime(String category, long detectTime);

    @Query("SELECT * FROM tbl_threat_app_data WHERE installed = :installed")
    List<ThreatAppData> selectThreatAppDataByInstalled(boolean installed);
    
    @Query("SELECT * FROM tbl_threat_app_data WHERE name = :name AND certHash = :hashCert")
    ThreatAppData selectThreatAppDataByNameHashCert(String name ,String hashCert);

    @Query("SELECT * FROM tbl_threat_app_data WHERE name = :name ")
    ThreatAppData selectThreatAppDataByPkgName(String name);

    @Query("SELECT * FROM tbl_threat_app_data WHERE removeStatus = :removeStatus")
    List<ThreatAppData> selectThreatAppDataByRemoveStatus(boolean removeStatus);

    @Query("SELECT * FROM tbl_threat_app_data WHERE appId = :appId")
    ThreatAppData selectThreatDataByAppId(long appId);

    @Update
    void updateSpoofingAppData(SpoofingAppData spoofingAppData);

    @Query("UPDATE tbl_spoofing_appdata SET removeStatus = :removeStatus WHERE name =:name")
    void updateSpoofingAppDataByRemoveStatus(boolean removeStatus, String name);

    @Query("UPDATE tbl_spoofing SET appId = :appId WHERE id =:id")
    void updateSpoofingData(int id, String appId);

    @Update
    void updateThreatAppData(ThreatAppData threatAppData);

    @Query("UPDATE tbl_threat_app_data SET installed = :installed WHERE name =:name")
    void updateThreatAppDataByInstalled(boolean installed, String name);

    /**
     * Sets both columns in one statement on every row with this name.
     */
    @Query("UPDATE tbl_threat_app_data SET removeStatus = :removeStatus, installed =:installed WHERE name =:name")
    void updateThreatAppDataByRemoveStatus(boolean removeStatus, boolean installed, String name);

}
