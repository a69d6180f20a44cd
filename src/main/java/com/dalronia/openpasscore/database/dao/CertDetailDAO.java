/*
 * Stores per-certificate key details in TB_CERT_DETAIL, one row per subject_dn and auth_type: a
 * keystore alias, a key id and a protection type. saveOrUpdateCertDetailData tries an update and
 * inserts through the private saveCertDetailData only when nothing matched, while
 * updateCertDetailData changes the alias of an existing row and never inserts. Reads funnel into
 * the private queryCertDetailData, which maps each matching row to a DTO by column position.
 * Deletes remove either every row for a subject_dn or the row for one auth type.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.CertDetailDTO;

import java.util.Vector;

public class CertDetailDAO {
    private static final String TAG = "CertDetail";

    private boolean saveCertDetailData(String subjectDn, int authType, @NonNull String keystoreAlias, @NonNull String taKeyId, @NonNull String protectionType) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("subject_dn", subjectDn);
        values.put("auth_type", authType);
        values.put("keystore_alias", keystoreAlias);
        values.put("ta_key_id", taKeyId);
        values.put("protection_type", protectionType);
        long rowId = db.insert("TB_CERT_DETAIL", null, values);
        return -1 != rowId;
    }


    /**
     * The argument is compared against subject_dn, so all auth-type rows of that certificate go;
     * false means nothing was deleted, including when no row existed.
     */
    public boolean deleteCertDetailData(String userId) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        int affectedRows = db.delete("TB_CERT_DETAIL",
                "subject_dn = ? ", new String[]{userId});
        return affectedRows > 0;
    }


    /**
     * Narrows the shared query to one auth type and returns the first match, or null when the
     * Vector comes back empty.
     */
    @Nullable
    public CertDetailDTO queryCertDetailData(String subjectDn, int authType) {
        Vector<CertDetailDTO> retVal = queryCertDetailData(
                DBOpenHelper.getInstance().getReadableDatabase(),
                subjectDn,
                "subject_dn = ? AND auth_type = ? ",
                new String[]{subjectDn, Integer.toString(authType)}
        );

        return (0 == retVal.size()) ? null : retVal.get(0);
    }

    public String queryKeyAliasForBio(){
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        String keyAlias = null;

        // LENGTH(NULL) is not greater than 0, so rows with a null or empty alias are skipped; with
        // limit "1" and no order the loop runs at most once and keyAlias is one matching row's
        // alias, or null if none.
        Cursor cursor = db.query("TB_CERT_DETAIL",
                null,
                "LENGTH(keystore_alias) > 0" +
                        " AND auth_type = 13", // 생체인증
                null,
                null,
                null,
                null,
                "1");
        while (cursor.moveToNext()) {
            keyAlias = cursor.getString(cursor.getColumnIndex("keystore_alias"));
        }
        cursor.close();

        return keyAlias;
    }

    public boolean saveOrUpdateCertDetailData(String subjectDn, int authType, @NonNull String keystoreAlias, @NonNull String taKeyId, @NonNull String protectionType) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("auth_type", authType);
        values.put("keystore_alias", keystoreAlias);
        values.put("ta_key_id", taKeyId);
        values.put("protection_type", protectionType);
        // auth_type is set to the value it is matched on, so only alias, key id and protection
        // type change; a count of 0 sends the call to the insert.
        int count = db.update("TB_CERT_DETAIL",
                values,
                "subject_dn = ? AND auth_type = ? ",
                new String[]{subjectDn, Integer.toString(authType)}
        );

        //DB에 데이터가 없으면 삽입
        if (count == 0) {
            if (saveCertDetailData(subjectDn, authType, keystoreAlias, taKeyId, protectionType)) {//삽입 성공
                return true;
            } else {//삽입 실패
                return false;
            }
        } else {//업데이트 성공
            return true;
        }
    }

    public boolean updateCertDetailData(String subjectDn, int authType, @NonNull String keystoreAlias) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("auth_type", authType);
        values.put("keystore_alias", keystoreAlias);
        // Returns false when subjectDn and authType have no row, since this method never inserts.
        int affectedRows = db.update("TB_CERT_DETAIL",
                values,
                "subject_dn = ? AND auth_type = ? ",
                new String[]{subjectDn, Integer.toString(authType)}
        );

        return affectedRows != 0;
    }

    public boolean deleteCertDetailData(String userId, int authType) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        int affectedRows = db.delete("TB_CERT_DETAIL",
                "subject_dn = ? AND auth_type = ? ",
                new String[]{userId, Integer.toString(authType)});
        return affectedRows > 0;
    }

    public Vector<CertDetailDTO> queryCertDetailData(String subjectDn) {
        return queryCertDetailData(
                DBOpenHelper.getInstance().getReadableDatabase(),
                subjectDn,
                "subject_dn = ? ",
                new String[]{subjectDn}
        );
    }

    private Vector<CertDetailDTO> queryCertDetailData(@NonNull SQLiteDatabase db, String subjectDn, String whereClause, String[] whereArgs) {
        CertDetailDTO data = null;

        // A null column list returns every column in table order, so the reads below assume
        // auth_type, keystore_alias, ta_key_id and protection_type sit at positions 1 to 4.
        Cursor cursor = db.query("TB_CERT_DETAIL", null, whereClause, whereArgs, null, null, null);

        Vector<CertDetailDTO> retVal = new Vector<CertDetailDTO>(2);

        while (cursor.moveToNext()) {
            data = new CertDetailDTO();
            // subject_dn is taken from the argument rather than column 0; each caller filters on
            // that same subject_dn, so the values match.
            data.setSubjectDn(subjectDn);
            data.setAuthType(cursor.getInt(1));
            data.setKeystoreAliasName(cursor.getString(2));
            data.setKeyIdInTA(cursor.getString(3));
            data.setProtectionType(cursor.getString(4));

            retVal.add(data);

        }
        cursor.close();

        return retVal;
    }

}
