/*
 * Keeps one master row per certificate in TB_CERT_MASTER, keyed by subject_dn, holding the base64
 * certificate, serial, service type and detail, and the auth type last used with it.
 * saveOrUpdateCertMasterData updates the row for a subject_dn and inserts through the private
 * saveCertMasterData only when none matched; updateLastUsedAuthType and updateSerial change one
 * column of an existing row. Reads map columns by position, and queryLastUsedAuthType falls back
 * to 11 when the certificate has no row.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.CertMasterDTO;
import com.dalronia.openpasscore.util.LogUtil;

import java.util.Vector;

public class CertMasterDAO {
    private static final String TAG = "CertMasterDAO";


    private boolean saveCertMasterData(String subjectDn, String certB64, String serial, int authType, String serviceType, String serviceDetail) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("subject_dn", subjectDn);
        values.put("cert_b64", certB64);
        values.put("auth_type", authType);
        values.put("service_type", serviceType);
        values.put("serial", serial);
        values.put("service_detail", serviceDetail);
        long rowId = db.insert("TB_CERT_MASTER", null, values);
        return -1 != rowId;
    }

    /**
     * Removes the rows whose subject_dn equals the argument; false means none were deleted.
     */
    public boolean deleteCertMasterData(String userId) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        int affectedRows = db.delete("TB_CERT_MASTER", "subject_dn = ? ", new String[]{userId});
        return affectedRows > 0;
    }

    public Vector<CertMasterDTO> queryAllCertMasterData() {
        Vector<CertMasterDTO> certMasterList = new Vector<>();

        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        // All columns in table order: the reads below assume subject_dn, cert_b64, auth_type,
        // service_type, serial and service_detail at positions 0 to 5, whatever order the insert
        // put keys into ContentValues.
        Cursor cursor = db.query("TB_CERT_MASTER", null, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            CertMasterDTO certMaster = new CertMasterDTO();
            certMaster.setSubjectDn(cursor.getString(0));
            certMaster.setCertB64(cursor.getString(1));
            certMaster.setLastAuthType(cursor.getInt(2));
            certMaster.setServiceType(cursor.getString(3));
            certMaster.setSerial(cursor.getString(4));
            certMaster.setServiceDetail(cursor.getString(5));
            certMasterList.add(certMaster);
        }
        cursor.close();
        return certMasterList;
    }

    /**
     * Reads only the first matching row; returns null when subjectDn has no row.
     */
    @Nullable
    public CertMasterDTO queryCertMasterData(String subjectDn) {
        CertMasterDTO certMaster = null;

        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("TB_CERT_MASTER", null, "subject_dn = ? ", new String[]{subjectDn}, null, null, null);

        if (cursor.moveToFirst()) {
            certMaster = new CertMasterDTO();
            certMaster.setSubjectDn(cursor.getString(0));
            certMaster.setCertB64(cursor.getString(1));
            certMaster.setLastAuthType(cursor.getInt(2));
            certMaster.setServiceType(cursor.getString(3));
            certMaster.setSerial(cursor.getString(4));
            certMaster.setServiceDetail(cursor.getString(5));
        }

        cursor.close();
        return certMaster;
    }

    public int queryLastUsedAuthType(String subjectDn) {

        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        // Returned unchanged when subjectDn has no row; a stored auth_type replaces it.
        int lastAuthType = 11;
        String[] columns = {"auth_type"};
        Cursor cursor = db.query("TB_CERT_MASTER", columns, "subject_dn = ? ", new String[]{subjectDn}, null, null, null);

        if (cursor.moveToFirst()) {
            lastAuthType = cursor.getInt(0);
        } else {
            LogUtil.d(TAG, "No data. (" + subjectDn + ")");
        }

        cursor.close();
        return lastAuthType;
    }

    //본인 인증서이면 SUBJECT_DN 값이 동일하기 때문에 INSERT가 발생되지 않음
    public boolean saveOrUpdateCertMasterData(String subjectDn, String certB64, String serial, int authType, String serviceType, String serviceDetail) {
        // The update leaves service_type out, so for an existing subject_dn the serviceType
        // argument is dropped and only the other four columns change; only the insert path writes
        // all six columns.
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("cert_b64", certB64);
        values.put("auth_type", authType);
        values.put("serial", serial);
        values.put("service_detail", serviceDetail);
        int count = db.update("TB_CERT_MASTER",
                values,
                "subject_dn = ? ",
                new String[]{subjectDn}
        );

        //DB에 데이터가 없으면 삽입
        if (count == 0) {
            if (saveCertMasterData(subjectDn, certB64, serial, authType, serviceType, serviceDetail)) {//삽입 성공
                return true;
            } else {//삽입 실패
                return false;
            }
        } else {//업데이트 성공
            return true;
        }
    }

    public boolean updateLastUsedAuthType(String subjectDn, int authType) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("auth_type", authType);
        // Changes only auth_type, leaving certificate, serial and service fields as they were; no
        // row is inserted when subjectDn is missing.
        long rowId = db.update("TB_CERT_MASTER", values, "subject_dn = ?", new String[]{subjectDn});
        return rowId >= 0;
    }

    public boolean updateSerial(String subjectDn, String serial){
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("serial", serial);
        // Changes only serial on the row for subjectDn; like updateLastUsedAuthType it never
        // inserts.
        long rowId = db.update("TB_CERT_MASTER", values, "subject_dn = ?", new String[]{subjectDn});
        return rowId >= 0;
    }

}
