/*
 * Keeps a failure counter per certificate and auth type in TB_CERT_AUTH_LOCK, keyed by subject_dn
 * plus auth_type. getFailCountAndTime reads the pair, and saveOrUpdateFailCountAndTime writes it
 * by updating the existing row first, falling back to saveFailCountAndTime's insert only when no
 * row matched. Every write stamps last_update_time with Util.getEpochTime(), so the stored time is
 * that of the latest write.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.CertAuthLockDTO;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.Util;

public class CertAuthLockDAO {
    private static final String _KEY_FAIL_COUNT = "fail_count";
    private static final String _KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String TAG = "CertAuthLockDAO";

    /**
     * Always returns a non-null DTO; a key with no row yet reads as count 0 and time 0L, so
     * callers need no null check.
     */
    public CertAuthLockDTO getFailCountAndTime(String subjectDn, int authType) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        CertAuthLockDTO data = null;

        String subjectDnAndAuthType[] = new String[]{subjectDn, Integer.toString(authType)};
        Cursor cursor = db.query("TB_CERT_AUTH_LOCK",
                new String[]{_KEY_FAIL_COUNT, _KEY_LAST_UPDATE_TIME},
                "subject_dn = ? AND auth_type = ? ", subjectDnAndAuthType,
                null, null, null);

        data = new CertAuthLockDTO();
        data.setSubjectDn(subjectDn);
        data.setAuthType(authType);

        if (false == cursor.moveToFirst()) { //null data
            LogUtil.d(TAG, "No data recoreded yet. (" + subjectDn + "/" + authType + ")");
            data.setFailCount(0);
            data.setLastFailedTime(0L);

        } else {
            // Column indexes follow the projection above: 0 is fail_count, 1 is last_update_time.
            data.setFailCount(cursor.getInt(0));
            data.setLastFailedTime(cursor.getLong(1));
        }

        cursor.close();

        return data;
    }

    public boolean saveFailCountAndTime(String subjectDn, int authType, int failCount) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("subject_dn", subjectDn);
        values.put("auth_type", authType);
        values.put(_KEY_FAIL_COUNT, failCount);
        values.put(_KEY_LAST_UPDATE_TIME, Long.toString(Util.getEpochTime()));
        // Plain insert with no existence check, reached through saveOrUpdateFailCountAndTime after
        // its update matched nothing; insert returns -1 on failure, which maps to false.
        long rowId = db.insert("TB_CERT_AUTH_LOCK", null, values);
        return -1 != rowId;
    }


    public boolean saveOrUpdateFailCountAndTime(String subjectDn, int authType, int failCount){
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues updatevalues = new ContentValues();
        updatevalues.put(_KEY_FAIL_COUNT, failCount);
        updatevalues.put(_KEY_LAST_UPDATE_TIME, Long.toString(Util.getEpochTime()));
        // update returns the count of changed rows, not a row id; 0 means this subject_dn and
        // auth_type have no row yet, so the insert path creates it.
        int rowId = db.update("TB_CERT_AUTH_LOCK",
                updatevalues,
                "subject_dn = ? AND auth_type = ? ",
                new String[]{subjectDn, Integer.toString(authType)}
        );

        //데이터 없을 시 삽입
        if(rowId == 0){
            if(saveFailCountAndTime(subjectDn, authType, failCount)){//삽입 성공
                return true;
            }else {//삽입 실패
                return false;
            }
        }else{//업데이트 성공
            return  true;
        }


    }
}
