package com.telsarix.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Room entity with one row per customerCode, because customerCode is the primary key. Every string
 * column starts empty and is never null.
 */
@Entity(tableName = "tbl_third_party_consent_data")
public final class ThirdPartyConsentData implements Serializable {
    @ColumnInfo(name = "agreeType")
    @NotNull
    private String agreeType = "";
    @ColumnInfo(name = "arsNumber")
    @NotNull
    private String arsNumber = "";
    @ColumnInfo(name = "clientType")
    private int clientType;
    /**
     * Two records with the same customerCode share a key, so how a second insert is handled
     * depends on the DAO's conflict strategy.
     */
    @PrimaryKey
    @ColumnInfo(name = "customerCode")
    @NotNull
    private String customerCode = "";
    @ColumnInfo(name = "customerVersion")
    @NotNull
    private String customerVersion = "";
    @ColumnInfo(name = "nameEn")
    @NotNull
    private String nameEn = "";
    @ColumnInfo(name = "nameKr")
    @NotNull
    private String nameKr = "";

    public final String getAgreeType() {
        return this.agreeType;
    }

    public final String getArsNumber() {
        return this.arsNumber;
    }

    public final int getClientType() {
        return this.clientType;
    }

    public final String getCustomerCode() {
        return this.customerCode;
    }

    public final String getCustomerVersion() {
        return this.customerVersion;
    }

    public final String getNameEn() {
        return this.nameEn;
    }

    public final String getNameKr() {
        return this.nameKr;
    }

    public final void setAgreeType(String str) {
        // checkNotNullParameter is called with "<set-?>" before each assignment. This keeps null out of a @NotNull
        // column. The same pattern repeats in every String setter in this class.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.agreeType = str;
    }

    public final void setArsNumber(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.arsNumber = str;
    }

    public final void setClientType(int i) {
        this.clientType = i;
    }

    public final void setCustomerCode(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.customerCode = str;
    }

    public final void setCustomerVersion(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.customerVersion = str;
    }

    public final void setNameEn(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.nameEn = str;
    }

    public final void setNameKr(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.nameKr = str;
    }
}
