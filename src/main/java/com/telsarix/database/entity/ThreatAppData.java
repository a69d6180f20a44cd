package com.telsarix.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoProvider;
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoUtils;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Entity(tableName = "tbl_threat_app_data")
public final class ThreatAppData implements Serializable, FieldInfoProvider {
    /**
     * sequenceNo is the autoGenerate primary key, stored in the column named appId; Room treats 0
     * as unset on insert and assigns a new id, so an object that was never given a key gets a new
     * row.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "appId")
    public transient long sequenceNo;
    /**
     * appName and the other nullable Strings below start as null, so their getters can return null
     * until a setter or Room fills them.
     */
    @Expose
    @ColumnInfo(name = "appName")
    @Nullable
    private String appName;
    @Expose
    @ColumnInfo(name = "category")
    @Nullable
    private String category;
    @Expose
    @ColumnInfo(name = "certHash")
    @Nullable
    private String certHash;
    @Expose
    @ColumnInfo(name = "certSha1")
    @NotNull
    private String certSha1 = "";
    @Expose
    @ColumnInfo(name = "certSha256")
    @NotNull
    private String certSha256 = "";
    @Expose
    @ColumnInfo(name = "certificate")
    @Nullable
    private String certificate;
    /**
     * The long time fields default to 0 and are stored as given; this class does no conversion, so
     * their unit is whatever the writer puts in.
     */
    @Expose
    @ColumnInfo(name = "detectTime")
    private long detectTime;
    /**
     * exceptionStatus and removeStatus are read back through isExceptionStatus and isRemoveStatus
     * rather than get methods.
     */
    @Expose
    @ColumnInfo(name = "exceptionStatus")
    private boolean exceptionStatus;
    @Expose
    @ColumnInfo(name = "firstInstalledTime")
    private long firstInstalledTime;
    @Expose
    @ColumnInfo(name = "hash")
    @Nullable
    private String hash;
    /**
     * The field isInstalled maps to the column installed and is reached through setInstalled and
     * isInstalled.
     */
    @Expose
    @ColumnInfo(name = "installed")
    private boolean isInstalled;
    @Expose
    @ColumnInfo(name = "installedTime")
    private long installedTime;
    @Expose
    @ColumnInfo(name = "installer")
    @Nullable
    private String installer;
    @Expose
    @ColumnInfo(name = "lastUsedTime")
    private long lastUsedTime;
    @Expose
    @ColumnInfo(name = "name")
    @Nullable
    private String name;
    @Expose
    @ColumnInfo(name = "path")
    @Nullable
    private String path;
    /**
     * Room cannot store a List directly. The StringListCodec converter on this field turns it into a column
     * value and back.
     */
    @Expose
    @ColumnInfo(name = "permissions")
    @TypeConverters({com.igaworks.dfinery.internal.codec2.StringListCodec.class})
    @Nullable
    private List<String> permissions;
    @Expose
    @ColumnInfo(name = "removeStatus")
    private boolean removeStatus;
    @Expose
    @ColumnInfo(name = "severity")
    @Nullable
    private String severity;
    @Expose
    @ColumnInfo(name = "status")
    @NotNull
    private String status = "";
    @Expose
    @ColumnInfo(name = "updatedTime")
    private long updatedTime;
    @Expose
    @ColumnInfo(name = "usageDuration")
    private long usageDuration;
    @Expose
    @ColumnInfo(name = "version")
    @Nullable
    private String version;

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setCertHash(String certHash) {
        this.certHash = certHash;
    }

    public final void setCertSha1(String certSha1) {
        // checkNotNullParameter is called with "<set-?>" before the assignment, keeping null out of this @NotNull
        // column. setCertSha256 and setStatus do the same.
        Intrinsics.checkNotNullParameter(certSha1, "<set-?>");
        this.certSha1 = certSha1;
    }

    public final void setCertSha256(String certSha256) {
        Intrinsics.checkNotNullParameter(certSha256, "<set-?>");
        this.certSha256 = certSha256;
    }

    public final void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public final void setDetectTime(long detectTime) {
        this.detectTime = detectTime;
    }

    public final void setExceptionStatus(boolean exceptionStatus) {
        this.exceptionStatus = exceptionStatus;
    }

    public final void setFirstInstalledTime(long firstInstalledTime) {
        this.firstInstalledTime = firstInstalledTime;
    }

    public final void setHash(String hash) {
        this.hash = hash;
    }

    public final void setInstalled(boolean installed) {
        this.isInstalled = installed;
    }

    public final void setInstalledTime(long installedTime) {
        this.installedTime = installedTime;
    }

    public final void setInstaller(String installer) {
        this.installer = installer;
    }

    public final void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * The given list reference itself is stored, so later changes to that list show in this
     * object; getPermissions likewise hands back the stored reference.
     */
    public final void setPermissions(List<String> list) {
        this.permissions = list;
    }

    public final void setRemoveStatus(boolean removeStatus) {
        this.removeStatus = removeStatus;
    }

    public final void setSeverity(String severity) {
        this.severity = severity;
    }

    public final void setStatus(String status) {
        Intrinsics.checkNotNullParameter(status, "<set-?>");
        this.status = status;
    }

    public final void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public final void setUsageDuration(long usageDuration) {
        this.usageDuration = usageDuration;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the generated key, which stays 0 on an object that was never inserted or given one
     * through setSequenceNo.
     */
    public final long getSequenceNo() {
        return this.sequenceNo;
    }

    public final void setSequenceNo(long sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getCertHash() {
        return this.certHash;
    }

    public final String getCertSha1() {
        return this.certSha1;
    }

    public final String getCertSha256() {
        return this.certSha256;
    }

    public final String getCertificate() {
        return this.certificate;
    }

    @Override
    public Object getFieldInfo(String fieldName) {
        // Field lookup is handed to FieldInfoUtils, like the other entity
        // implementing FieldInfoProvider.
        return FieldInfoUtils.getFieldInfo(this, fieldName);
    }

    public final String getName() {
        return this.name;
    }

    public final long getDetectTime() {
        return this.detectTime;
    }

    public final boolean isExceptionStatus() {
        return this.exceptionStatus;
    }

    public final long getFirstInstalledTime() {
        return this.firstInstalledTime;
    }

    public final String getHash() {
        return this.hash;
    }

    public final long getInstalledTime() {
        return this.installedTime;
    }

    public final String getInstaller() {
        return this.installer;
    }

    public final long getLastUsedTime() {
        return this.lastUsedTime;
    }

    public final String getPath() {
        return this.path;
    }

    public final List<String> getPermissions() {
        return this.permissions;
    }

    public final boolean isRemoveStatus() {
        return this.removeStatus;
    }

    public final String getSeverity() {
        return this.severity;
    }

    /**
     * getStatus, getCertSha1 and getCertSha256 return non-null values as long as all writes go
     * through the setters, since the fields start as "" and those setters reject null.
     */
    public final String getStatus() {
        return this.status;
    }

    public final long getUpdatedTime() {
        return this.updatedTime;
    }

    public final long getUsageDuration() {
        return this.usageDuration;
    }

    public final String getVersion() {
        return this.version;
    }

    /**
     * Reads the isInstalled field, the one stored in the installed column.
     */
    public final boolean isInstalled() {
        return this.isInstalled;
    }
}
