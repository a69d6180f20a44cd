package com.telsarix.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Room entity for the profile of one connected client (features, version, customer code, icon).
 */
@Entity(tableName = "tbl_profile")
public final class ProfileData implements Serializable {
    /**
     * The client string is the key, so there is one row per client.
     */
    @PrimaryKey
    @ColumnInfo(name = "client")
    private String client = "";
    @ColumnInfo(name = "feature")
    private String feature = "";
    /**
     * This is a primitive, so the column is NOT NULL and an unset version is stored as 0.
     */
    @ColumnInfo(name = "version")
    private int version;
    @ColumnInfo(name = "customerCode")
    private String customerCode = "";
    @ColumnInfo(name = "faviconUrl")
    private String faviconUrl = "";

    public final String getClient() {
        return this.client;
    }

    public final void setClient(String client) {
        this.client = client;
    }

    public final String getFeature() {
        return this.feature;
    }

    public final void setFeature(String feature) {
        this.feature = feature;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final String getCustomerCode() {
        return this.customerCode;
    }

    public final void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public final String getFaviconUrl() {
        return this.faviconUrl;
    }

    public final void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }
}
