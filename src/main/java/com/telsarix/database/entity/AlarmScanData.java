package com.telsarix.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Room entity for one alarm raised by the message (smishing) and icon-similarity scans.
 */
@Entity(tableName = "tbl_alarm_data")
public final class AlarmScanData implements Serializable {
    /**
     * There is no autoGenerate here, unlike SpoofingAppData's appId.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    private Long id;
    /**
     * These defaultValue strings only matter for SQL inserts that omit a column. Room inserts
     * write the field, whose initial value matches.
     */
    @ColumnInfo(name = "detectedTime", defaultValue = "0")
    private long detectedTime;
    /**
     * A setter can still store null; the "" default only covers rows never given a value.
     */
    @ColumnInfo(name = "packageName", defaultValue = "")
    private String packageName = "";
    @ColumnInfo(name = "title", defaultValue = "")
    private String title = "";
    @ColumnInfo(name = "contents", defaultValue = "")
    private String contents = "";
    @ColumnInfo(name = "alarmType", defaultValue = "0")
    private int alarmType;
    @ColumnInfo(name = "category", defaultValue = "0")
    private int category;
    @ColumnInfo(name = "level", defaultValue = "0")
    private int level;
    @ColumnInfo(name = "detectType", defaultValue = "0")
    private int detectType;

    public final Long getId() {
        return this.id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final long getDetectedTime() {
        return this.detectedTime;
    }

    public final void setDetectedTime(long detectedTime) {
        this.detectedTime = detectedTime;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContents() {
        return this.contents;
    }

    public final void setContents(String contents) {
        this.contents = contents;
    }

    public final int getAlarmType() {
        return this.alarmType;
    }

    public final void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public final int getCategory() {
        return this.category;
    }

    public final void setCategory(int category) {
        this.category = category;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getDetectType() {
        return this.detectType;
    }

    public final void setDetectType(int detectType) {
        this.detectType = detectType;
    }
}
