/*
 * Tracks the last upload time per company, app and type in TB_CMS_UPLOAD_HISTORY. queryHistory
 * reads one matching row, and saveOrUpdateHistory refreshes a row by update, inserting through
 * saveHistory only when nothing matched.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.CmsUploadHistoryDTO;
import com.dalronia.openpasscore.util.Util;

public class CmsUploadHistoryDAO {


    /**
     * Returns the first row matching all three keys, or null when none exists; columns 0 to 3 are
     * read as company id, app id, type and upload time.
     */
    @Nullable
    public CmsUploadHistoryDTO queryHistory(String companyId, String appId, String type) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        CmsUploadHistoryDTO history = null;
        Cursor cursor = db.query("TB_CMS_UPLOAD_HISTORY", null, "company_id = ? AND app_id = ? AND type = ? ", new String[]{companyId, appId, type}, null, null, null);
        if(cursor.moveToNext()) {
            history = new CmsUploadHistoryDTO();
            history.setCompanyId(cursor.getString(0));
            history.setAppId(cursor.getString(1));
            history.setUploadType(cursor.getString(2));
            history.setLastUploadTime(cursor.getString(3));
        }
        cursor.close();
        return history;
    }

    public boolean saveHistory(String companyId, String appId, String property) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("company_id", companyId);
        values.put("app_id", appId);
        values.put("type", property);
        values.put("last_update_time", Long.toString(Util.getEpochTime()));
        long rowId = db.insert("TB_CMS_UPLOAD_HISTORY", null, values);
        return -1 != rowId;
    }

    public boolean saveOrUpdateHistory(String companyId, String appId, String property){
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("company_id", companyId);
        values.put("app_id", appId);
        values.put("type", property);
        values.put("last_update_time", Long.toString(Util.getEpochTime()));

        // The match uses company_id and type only, so an existing row for another app id under the
        // same company and type is rewritten, app_id included, rather than a new row being added.
        int count = db.update("TB_CMS_UPLOAD_HISTORY",
                values,
                "company_id = ? AND type = ? "
                ,new String[]{companyId, property }
        );

        // Only when no row matched is a new one inserted; saveHistory's result, false on insert
        // failure, becomes the return value.
        if(count == 0){
            if(saveHistory(companyId, appId, property)){
                return true;
            }else{
                return false;
            }
        }else {
            return true;
        }
    }

}
