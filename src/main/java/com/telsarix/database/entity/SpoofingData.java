package com.telsarix.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.igaworks.dfinery.internal.fieldinfo.FieldInfoProvider;
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoUtils;
import kotlin.text.StringsKt;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Room entity for one detected caller-id mismatch. appId and appIndex (the row id) are transient,
 * so they are stored in their columns but not serialized.
 */
@Entity(tableName = "tbl_spoofing")
public final class SpoofingData implements Serializable, FieldInfoProvider {
    @ColumnInfo(name = "appId")
    public transient String appId;
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public transient int appIndex;
    @ColumnInfo(name = "connectedCallerId")
    @Nullable
    private String connectedCallerId = "";
    @ColumnInfo(name = "detectTime")
    private long detectTime;
    @ColumnInfo(name = "detectType")
    private int detectType;
    @ColumnInfo(name = "displayCallerId")
    @Nullable
    private String displayCallerId = "";

    public final String getAppId() {
        return this.appId;
    }

    @Override
    public Object getFieldInfo(String fieldName) {
        // Field lookup is handed to FieldInfoUtils, with this object and the
        // requested name.
        return FieldInfoUtils.getFieldInfo(this, fieldName);
    }

    public final String getConnectedCallerId() {
        return this.connectedCallerId;
    }

    public final long getDetectTime() {
        return this.detectTime;
    }

    public final int getDetectType() {
        return this.detectType;
    }

    public final String getDisplayCallerId() {
        return this.displayCallerId;
    }

    public final int getAppIndex() {
        return this.appIndex;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setConnectedCallerId(String connectedCallerId) {
        this.connectedCallerId = connectedCallerId;
    }

    public final void setDetectTime(long detectTime) {
        this.detectTime = detectTime;
    }

    public final void setDetectType(int detectType) {
        this.detectType = detectType;
    }

    public final void setDisplayCallerId(String displayCallerId) {
        this.displayCallerId = displayCallerId;
    }

    public final void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
    }

    @Override
    public String toString() {
        String appId = this.appId;
        // appId is the only field replaced with an empty string when null. The caller-id fields
        // can print as "null".
        if (appId == null) {
            appId = "";
        }
        // The text goes through trimIndent before it is returned, so the indentation inside the literal
        // need not show up in the result.
        return StringsKt.trimIndent("\n            detectTime = " + this.detectTime + " displayCallerId = " + this.displayCallerId + " connectedCallerId = " + this.connectedCallerId + " detectType = " + this.detectType + "\n            appId = " + appId + "\n        ");
    }
}
