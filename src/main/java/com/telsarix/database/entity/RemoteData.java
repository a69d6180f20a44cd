package com.telsarix.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Room entity for one remote-control detection: when it was found and the root-check result JSON.
 */
@Entity(tableName = "tbl_remote")
public final class RemoteData implements Serializable {
    /**
     * The detection time is the key, so two detections with the same detectedTime value fall on
     * one row.
     */
    @PrimaryKey
    @ColumnInfo(name = "detectedtime")
    private long detectedTime;
    @ColumnInfo(name = "result")
    private String result = "";

    public final long getDetectedTime() {
        return this.detectedTime;
    }

    public final void setDetectedTime(long detectedTime) {
        this.detectedTime = detectedTime;
    }

    public final String getResult() {
        return this.result;
    }

    public final void setResult(String result) {
        this.result = result;
    }
}
