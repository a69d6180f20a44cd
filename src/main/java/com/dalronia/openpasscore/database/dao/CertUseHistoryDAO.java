/*
 * Records each signing attempt in TB_CERT_USE_HISTORY as a new inserted row, never updating one,
 * with company and app ids and names, the auth type, a Y/N success flag and an epoch timestamp.
 * The query methods map rows to DTOs by column position and differ only in filter, order and
 * limit, while the purge methods trim the table by certificate or by age.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.CertUseHistoryDTO;
import com.dalronia.openpasscore.util.Util;

import java.util.Vector;

public class CertUseHistoryDAO {
    public void purgeData(String subjectDn) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
        db.delete("TB_CERT_USE_HISTORY",
                "subject_dn = ? ", new String[]{subjectDn});
    }

    public void purgeOldData(int dayBoundary) {
        // Converts days to milliseconds to match the stored epoch time: 30 days gives 30 ×
        // 86,400,000 = 2,592,000,000 ms. The 24L makes the product a long; in int arithmetic
        // anything past 24 days would overflow.
        long eraseBoundary = Util.getEpochTime() - (dayBoundary * 24L * 60L * 60L * 1000L);
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
        db.delete("TB_CERT_USE_HISTORY",
                "last_update_time < ? ", new String[]{Long.toString(eraseBoundary)});
    }

    public Vector<CertUseHistoryDTO> queryAllUseHistory(int maxCount) {
        Vector<CertUseHistoryDTO> useHistoryList = new Vector<>();

        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
        // Newest first; a maxCount of zero or less passes a null limit, so every row is returned.
        Cursor cursor = db.query("TB_CERT_USE_HISTORY", null, null,
                null, null, null, "last_update_time desc ", (maxCount <= 0) ? null : Integer.toString(maxCount));
        while (cursor.moveToNext()) {
            CertUseHistoryDTO useHistory = new CertUseHistoryDTO();
            // Indexes assume the table's column order: subject_dn, company_id, app_id, auth_type,
            // sign_success_yn, last_update_time, company_name, app_name.
            useHistory.setSubjectDn(cursor.getString(0));
            useHistory.setCompanyId(cursor.getString(1));
            useHistory.setAppId(cursor.getString(2));
            useHistory.setAuthType(cursor.getInt(3));
            // saveUseHistory writes only "Y" or "N", so only "Y" reads as success.
            useHistory.setSignSucceeded(cursor.getString(4).equals("Y"));
            useHistory.setLastUpdateTime(cursor.getString(5));
            useHistory.setCompanyName(cursor.getString(6));
            useHistory.setAppName(cursor.getString(7));
            useHistoryList.add(useHistory);
        }

        cursor.close();
        return useHistoryList;
    }

    public CertUseHistoryDTO queryLastUseHistory(String subjectDn, String companyId) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        CertUseHistoryDTO history = null;
        // Newest row for this certificate and company; with limit 1 the loop runs at most once,
        // and null is returned when there is none.
        Cursor cursor = db.query(
                "TB_CERT_USE_HISTORY",
                null,    // columns
                "subject_dn = ? AND company_id = ?  ",
                new String[]{subjectDn, companyId},
                null,
                null,
                "last_update_time DESC", // order by
                "1" // limit
        );
        while (cursor.moveToNext()) {
            history = new CertUseHistoryDTO();
            history.setSubjectDn(cursor.getString(0));
            history.setCompanyId(cursor.getString(1));
            history.setAppId(cursor.getString(2));
            history.setAuthType(cursor.getInt(3));
            history.setSignSucceeded(cursor.getString(4).equals("Y"));
            history.setLastUpdateTime(cursor.getString(5));
            history.setCompanyName(cursor.getString(6));
            history.setAppName(cursor.getString(7));
        }
        cursor.close();
        return history;
    }

    public Vector<CertUseHistoryDTO> queryUseHistory(String subjectDn) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        Vector<CertUseHistoryDTO> useHistoryList = new Vector<>();
        // No ORDER BY here, so rows come back in whatever order SQLite returns them, unlike
        // queryAllUseHistory.
        Cursor cursor = db.query("TB_CERT_USE_HISTORY", null, "subject_dn = ? ",
                new String[]{subjectDn}, null, null, null);
        while (cursor.moveToNext()) {
            CertUseHistoryDTO useHistory = new CertUseHistoryDTO();
            useHistory.setSubjectDn(cursor.getString(0));
            useHistory.setCompanyId(cursor.getString(1));
            useHistory.setAppId(cursor.getString(2));
            useHistory.setAuthType(cursor.getInt(3));
            useHistory.setSignSucceeded(cursor.getString(4).equals("Y"));
            useHistory.setLastUpdateTime(cursor.getString(5));
            useHistory.setCompanyName(cursor.getString(6));
            useHistory.setAppName(cursor.getString(7));
            useHistoryList.add(useHistory);
        }

        cursor.close();
        return useHistoryList;
    }

    public boolean saveUseHistory(String subjectDn, String companyId, String companyName, String appId, String appName, int authType, boolean signOK) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("subject_dn", subjectDn);
        values.put("company_id", companyId);
        values.put("company_name", companyName);
        values.put("app_id", appId);
        values.put("app_name", appName);
        // auth_type is stored as a decimal string and read back through getInt in the queries.
        values.put("auth_type", Integer.toString(authType));
        values.put("sign_success_yn", (signOK) ? "Y" : "N");
        values.put("last_update_time", Long.toString(Util.getEpochTime()));
        long rowId = db.insert("TB_CERT_USE_HISTORY", null, values);
        return -1 != rowId;
    }
}
