package com.telsarix.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Room entity for one engine licence: the key, the customer package and when it expires.
 */
@Entity(tableName = "tbl_auth")
public final class AuthData implements Serializable {
    /**
     * The licence key is the primary key, so a second row with the same key collides with the
     * first.
     */
    @PrimaryKey
    @ColumnInfo(name = "license")
    private String license = "";
    @ColumnInfo(name = "pkgname")
    private String pkgName = "";
    /**
     * This is a primitive, so the column is NOT NULL with no default, and an SQL insert that omits
     * it fails.
     */
    @ColumnInfo(name = "expired")
    private long expireTime;

    public final String getLicense() {
        return this.license;
    }

    public final void setLicense(String license) {
        this.license = license;
    }

    public final String getPkgName() {
        return this.pkgName;
    }

    public final void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public final long getExpireTime() {
        return this.expireTime;
    }

    public final void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
