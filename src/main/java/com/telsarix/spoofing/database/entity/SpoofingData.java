/*
 * Describes one detection record in the tbl_spoofing Room table, with public fields mapped to
 * columns by their ColumnInfo names and getters and setters that do no checks. Serializable lets a
 * whole record be passed as one object.
 */
package com.telsarix.spoofing.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "tbl_spoofing")
public class SpoofingData implements Serializable
{
    /**
     * Kept through Java serialization, so a deserialized copy still matches its stored row.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "detectType")
    public int detectType;

    @ColumnInfo(name = "detectTime")
    public long detectTime;

    @ColumnInfo(name = "displayCallerId")
    public String displayCallerId;

    @ColumnInfo(name = "connectedCallerId")
    public String connectedCallerId;

    /**
     * Kept through Java serialization, so a deserialized copy still links to its apps.
     */
    @ColumnInfo(name = "appId")
    public String appId;

    public int getId() { return id; }
    public int getDetectType() { return detectType; }
    public long getDetectTime() { return detectTime; }
    public String getDisplayCallerId() { return displayCallerId; }
    public String getConnectedCallerId() { return connectedCallerId; }
    public String getAppId() { return appId; }

    /**
     * autoGenerate is on, so leave id at 0 for a new row and Room assigns the key on insert; a
     * nonzero id makes the insert use that key.
     */
    public void setId(int id) { this.id = id; }
    public void setDetectType(int detectType) { this.detectType = detectType; }
    public void setDetectTime(long detectTime) { this.detectTime = detectTime; }
    public void setDisplayCallerId(String displayCallerId) { this.displayCallerId = displayCallerId; }
    public void setConnectedCallerId(String connectedCallerId) { this.connectedCallerId = connectedCallerId; }
    /**
     * appId is stored as text here, while the app tables key appId as a long, so matching rows
     * needs a conversion.
     */
    public void setAppId(String appId) { this.appId = appId; }
}
