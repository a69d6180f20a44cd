package com.telsarix.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.igaworks.dfinery.internal.codec2.StringListCodec;

import java.io.Serializable;
import java.util.List;

/**
 * Room maps this class to one row of tbl_spoofing_appdata; column names are fixed by the
 * annotations, so renaming a field does not rename its column.
 */
@Entity(tableName = "tbl_spoofing_appdata")
public class SpoofingAppData implements Serializable
{
    /**
     * An appId of 0 marks a row not yet inserted; on insert Room lets the database assign the key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "appId")
    public long appId = 0;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "appName")
    public String appName;

    /**
     * The version is stored as text, so ordering by it in SQL puts "10" before "9".
     */
    @ColumnInfo(name = "version")
    public String version;

    /**
     * The time columns start at 0, and a fresh row keeps 0 until they are set.
     */
    @ColumnInfo(name = "installedTime")
    public long installedTime = 0;

    /**
     * Defaults to true here, while ThreatAppData defaults the same column to false; a row built
     * without setting it differs between the two tables.
     */
    @ColumnInfo(name = "removeStatus")
    public boolean removeStatus = true;

    @ColumnInfo(name = "detectTime")
    public long detectTime = 0;

    @ColumnInfo(name = "lastUsedTime")
    public long lastUsedTime = 0;

    @ColumnInfo(name = "usageDuration")
    public long usageDuration = 0;

    @ColumnInfo(name = "installer")
    public String installer;

    @ColumnInfo(name = "certificate")
    public String certificate;

    /**
     * Stored as a single column through StringListCodec, so the list survives only in the form it
     * writes and reads back.
     */
    @ColumnInfo(name = "permissions")
    @TypeConverters(StringListCodec.class)
    public List<String> permissions;

    public long getAppId() { return appId; }
    public String getName() { return name; }
    public String getAppName() { return appName; }
    public String getVersion() { return version; }
    public long getInstalledTime() { return installedTime; }
    public boolean isRemoveStatus() { return removeStatus; }
    public long getDetectTime() { return detectTime; }
    public long getLastUsedTime() { return lastUsedTime; }
    public long getUsageDuration() { return usageDuration; }
    public String getInstaller() { return installer; }
    public String getCertificate() { return certificate; }
    public List<String> getPermissions() { return permissions; }

    /**
     * A non-zero appId set before insert is used as the key instead of a generated one.
     */
    public void setAppId(long appId) { this.appId = appId; }
    public void setName(String name) { this.name = name; }
    public void setAppName(String appName) { this.appName = appName; }
    public void setVersion(String version) { this.version = version; }
    public void setInstalledTime(long installedTime) { this.installedTime = installedTime; }
    public void setRemoveStatus(boolean status) { this.removeStatus = status;}
    public void setDetectTime(long detectTime) { this.detectTime = detectTime; }
    public void setLastUsedTime(long lastUsedTime) { this.lastUsedTime = lastUsedTime; }
    public void setUsageDuration(long usageDuration) { this.usageDuration = usageDuration; }
    public void setInstaller(String installer) { this.installer = installer; }
    public void setCertificate(String certificate) { this.certificate = certificate; }
    /**
     * Serialization of this object works only if the List stored here is itself serializable
     * (ArrayList is).
     */
    public void setPermissions(List<String> permissions) { this.permissions = permissions; }
}
