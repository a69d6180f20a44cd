/*
 * Describes one app record in the tbl_threat_app_data Room table, carrying the app fields also
 * found in SpoofingAppData plus a file hash, certificate hash, category, severity, path and an
 * installed flag, all as public columns with plain accessors. Permissions go into one column
 * through the Converters class, and the record is Serializable except for appId.
 */
package com.telsarix.spoofing.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.io.Serializable;
import java.util.List;

@Entity(tableName = "tbl_threat_app_data")
public class ThreatAppData implements Serializable
{
    /**
     * Because appId is transient, Java serialization leaves it out and a deserialized copy holds
     * 0, which Room's autoGenerate treats as no key; keep the key separately if a copy must map
     * back to its row.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "appId")
    public transient long appId = 0;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "appName")
    public String appName;

    @ColumnInfo(name = "version")
    public String version;

    /**
     * hash and certHash are free strings; nothing here checks their format or length.
     */
    @ColumnInfo(name = "hash")
    public String hash;

    @ColumnInfo(name = "certHash")
    public String certHash;

    @ColumnInfo(name = "installedTime")
    public long installedTime = 0;

    /**
     * Starts false here, while SpoofingAppData starts the same column as true.
     */
    @ColumnInfo(name = "removeStatus")
    public boolean removeStatus = false;

    @ColumnInfo(name = "detectTime")
    public long detectTime = 0;

    @ColumnInfo(name = "lastUsedTime")
    public long lastUsedTime = 0;

    @ColumnInfo(name = "usageDuration")
    public long usageDuration = 0;

    @ColumnInfo(name = "installer")
    public String installer;

    /**
     * Set to null explicitly, which is also the default; Room converts the list through
     * Converters.
     */
    @ColumnInfo(name = "permissions")
    @TypeConverters(Converters.class)
    public List<String> permissions = null;

    @ColumnInfo(name = "certificate")
    public String certificate;

    /**
     * category and severity are plain strings, not enums, so any value is accepted.
     */
    @ColumnInfo(name = "category")
    public String category;

    @ColumnInfo(name = "severity")
    public String severity;

    @ColumnInfo(name = "path")
    public String path;

    /**
     * installed has no initializer and so starts false; it is a separate column from removeStatus,
     * and neither setter touches the other.
     */
    @ColumnInfo(name = "installed")
    public boolean installed;

    public long getAppId() { return appId; }
    public String getName() { return name; }
    public String getAppName() { return appName; }
    public String getVersion() { return version; }
    public String getHash() { return hash; }
    public String getCertHash() { return certHash; }
    public long getInstalledTime() { return installedTime; }
    public boolean isRemoveStatus() { return removeStatus; }
    public long getDetectTime() { return detectTime; }
    public long getLastUsedTime() { return lastUsedTime; }
    public long getUsageDuration() { return usageDuration; }
    public String getInstaller() { return installer; }
    public List<String> getPermissions() { return permissions; }
    public String getCertificate() { return certificate; }
    public String getCategory() { return category; }
    public String getSeverity() { return severity; }
    public String getPath() { return path; }
    public boolean isInstalled() { return installed; }

    public void setAppId(long appId) { this.appId = appId; }
    public void setName(String name) { this.name = name; }
    public void setAppName(String appName) { this.appName = appName; }
    public void setVersion(String version) { this.version = version; }
    public void setHash(String hash) { this.hash = hash; }
    public void setCertHash(String certHash) { this.certHash = certHash; }
    public void setInstalledTime(long installedTime) { this.installedTime = installedTime; }
    public void setRemoveStatus(boolean status) { this.removeStatus = status;}
    public void setDetectTime(long detectTime) { this.detectTime = detectTime; }
    public void setLastUsedTime(long lastUsedTime) { this.lastUsedTime = lastUsedTime; }
    public void setUsageDuration(long usageDuration) { this.usageDuration = usageDuration; }
    public void setInstaller(String installer) { this.installer = installer; }
    public void setPermissions(List<String> permissions) { this.permissions = permissions; }
    public void setCertificate(String certificate) { this.certificate = certificate; }
    public void setCategory(String category) { this.category = category; }
    public void setSeverity(String severity) { this.severity = severity; }
    public void setPath(String path) { this.path = path; }
    public void setInstalled(boolean installed) { this.installed = installed; }
}
