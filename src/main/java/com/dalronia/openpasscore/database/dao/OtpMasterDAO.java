/*
 * Stores and reads rows of TB_OTP_MASTER. Each row is keyed by a subject DN and holds a company
 * id, a company name, an app id, a TA key id and an issue time. Writes go through
 * saveOrUpdateOtpMasterData, which tries an update first and falls back to the private insert, so
 * callers never have to check whether a row already exists. Reads map cursor columns by position
 * into OtpMasterDTO objects, and every method takes its database from the shared DBOpenHelper
 * instance.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.OtpMasterDTO;
import com.dalronia.openpasscore.util.Util;

import java.util.Vector;

public class OtpMasterDAO {

    private static final String TAG = "OtpMasterDAO";

    public OtpMasterDAO() { }

    /**
     * OTP 발급회사정보를 저장한다.
     * @param subjectDn         OTP 기기등록 인증서 DN
     * @param companyId         회사 id
     * @param companyName       회사명
     * @param appId             서비스 id
     * @param keyIdInTa         TA 의 keyId
     * @return 저장 성공 여부
     */
    private boolean saveOtpMasterData(String subjectDn, String companyId
            , String companyName, String appId, String keyIdInTa) {

        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("subject_dn", subjectDn);
        values.put("company_id", companyId);
        values.put("company_name", companyName);
        values.put("app_id", appId);
        values.put("ta_key_id", keyIdInTa);
        // issue_time is stamped here rather than passed in, so each insert records the moment of
        // saving.
        values.put("issue_time", Util.getEpochTime());

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so only that value maps
        // to false; any new row id maps to true.
        return -1 != db.insert("TB_OTP_MASTER", null, values);
    }

    /**
     * Updates the row whose subject_dn matches and inserts a new row only when none matched. For
     * example, a first registration updates 0 rows and falls through to saveOtpMasterData, while a
     * repeat registration for the same DN overwrites the other columns and returns true.
     */
    public boolean saveOrUpdateOtpMasterData(String subjectDn, String companyId
            , String companyName, String appId, String keyIdInTa) {

        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        // subject_dn is left out of the values because it is the match key in the WHERE clause;
        // issue_time is refreshed on every update.
        ContentValues values = new ContentValues();
        values.put("company_id", companyId);
        values.put("company_name", companyName);
        values.put("app_id", appId);
        values.put("ta_key_id", keyIdInTa);
        values.put("issue_time", Util.getEpochTime());
        int count = db.update("TB_OTP_MASTER", values, "subject_dn = ? ", new String[]{subjectDn});
        if (count == 0) {
            return saveOtpMasterData(subjectDn, companyId, companyName, appId, keyIdInTa);
        } else {
            return true;
        }
    }

    /**
     * OTP 발급회사정보를 삭제한다.
     * @return 삭제 성공 여부
     */
    public boolean deleteOtpMasterData(String subjectDn) {

        boolean isDeleted = false;
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        int deleteRow = db.delete("TB_OTP_MASTER"
                , "subject_dn = ? ", new String[]{subjectDn});
        // A DN with no stored row deletes 0 rows and yields false.
        if (deleteRow > 0) {
            isDeleted = true;
        }

        return isDeleted;
    }

    /**
     * OTP 발급회사정보를 반환한다.
     * @param subjectDn	OTP 기기등록 인증서 DN
     * @return OTP 발급회사정보 DTO
     */
    public OtpMasterDTO queryOtpMasterData(String subjectDn) {

        OtpMasterDTO result = null;
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();

        // A null column list selects every column, so the indices read below follow the table's
        // column order; the trailing comments name the column expected at each index.
        Cursor c = db.query("TB_OTP_MASTER", null, "subject_dn = ? ",
                new String[]{subjectDn}, null, null, null);

        // Only the first matching row is read, and the method returns null when nothing matches.
        if (c.moveToFirst()) {
            result = new OtpMasterDTO();
            result.setSubjectDn(c.getString(0)); // subject_dn (PK)
            result.setCompanyId(c.getString(1)); // company_id
            result.setAppId(c.getString(2)); // app_id
            result.setKeyIdInTA(c.getString(3)); // ta_key_id
            result.setCompanyName(c.getString(4)); // company_name
            result.setIssueDate(c.getLong(5)); // issue_time
        }

        c.close();

        return result;
    }

    /**
     * OTP가 등록된 모든 회사정보를 반환한다.
     * @return 회사정보 DTO의 배열
     */
    public Vector<OtpMasterDTO> queryAllOtpMasterData() {

        // An empty table yields an empty vector, not null.
        Vector<OtpMasterDTO> result = new Vector<>();
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        OtpMasterDTO masterData;
        Cursor c = db.query("TB_OTP_MASTER", null, null, null, null, null, null);

        while(c.moveToNext()) {
            masterData = new OtpMasterDTO();
            masterData.setSubjectDn(c.getString(0)); // subject_dn (PK)
            masterData.setCompanyId(c.getString(1)); // company_id
            masterData.setAppId(c.getString(2)); // app_id
            masterData.setKeyIdInTA(c.getString(3)); // ta_key_id
            masterData.setCompanyName(c.getString(4)); // company_name
            masterData.setIssueDate(c.getLong(5)); // issue_time
            result.add(masterData);
        }
        c.close();

        return result;
    }
}
