/*
 * Records device ids with their type and an epoch timestamp in TB_DEVICE_ID.
 * saveOrUpdateLatestDeviceId refreshes the timestamp when the same id and type already exist and
 * otherwise inserts a new row, so older ids stay in the table; queryLatestDeviceId picks whichever
 * row was written last.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.DeviceIdDTO;
import com.dalronia.openpasscore.util.Util;

public class DeviceIdDAO {


    @Nullable
    public DeviceIdDTO queryLatestDeviceId() {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        DeviceIdDTO history = null;
        // Sorted newest first with no limit; only the first row is read, and null is returned when
        // the table is empty.
        Cursor cursor = db.query(
                "TB_DEVICE_ID",
                null,
                null,
                null,
                null,
                null,
                "last_update_time DESC"
        );

        if(cursor.moveToNext()) {
            history = new DeviceIdDTO();
            history.setDeviceId(cursor.getString(0));
            history.setDeviceIdType(cursor.getString(1));
            history.setLastUploadTime(cursor.getString(2));
        }
        cursor.close();
        return history;
    }

    public boolean saveLatestDeviceId(String deviceId, String type) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("device_id", deviceId);
        values.put("type", type);
        values.put("last_update_time", Long.toString(Util.getEpochTime()));

        long rowId = db.insert("TB_DEVICE_ID", null, values);
        return -1 != rowId;
    }

    public boolean saveOrUpdateLatestDeviceId(String deviceId, String type) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("device_id", deviceId);
        values.put("type", type);
        values.put("last_update_time", Long.toString(Util.getEpochTime()));

        // Matching on both values means the update rewrites them unchanged and only moves
        // last_update_time forward; a count of 0 leads to the insert.
        int count = db.update("TB_DEVICE_ID",
                values,
                "device_id = ? AND type = ? "
                ,new String[]{deviceId, type }
        );

        if(count == 0){
            if(saveLatestDeviceId(deviceId, type)){
                return true;
            }else{
                return false;
            }
        }else {
            return true;
        }
    }

}
