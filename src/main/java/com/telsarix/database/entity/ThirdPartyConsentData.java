/*
 * Holds one row of tbl_third_party_consent_data for Room, keyed by customerCode, with String
 * columns that start as "" and setters that reject null, plus an int clientType. The class
 * implements Serializable and has no transient fields, so every column travels with a serialized
 * object.
 */
package com.telsarix.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@Entity(tableName = "tbl_third_party_consent_data")
public final class ThirdPartyConsentData implements Serializable {
    @ColumnInfo(name = "agreeType")
    @NotNull
    private String agreeType = "";
    @ColumnInfo(name = "arsNumber")
    @NotNull
    private String arsNumber = "";
    /**
     * clientType is a plain int with no check and stays 0 until it is set.
     */
    @ColumnInfo(name = "clientType")
    private int clientType;
    /**
     * customerCode is the primary key and is not generated, so the caller must set it; two objects
     * with equal codes map to the same row.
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

    public final void setAgreeType(String agreeType) {
        // checkNotNullParameter is called with "<set-?>" before each assignment. This keeps null out of a @NotNull
        // column. The same pattern repeats in every String setter in this class.
        Intrinsics.checkNotNullParameter(agreeType, "<set-?>");
        this.agreeType = agreeType;
    }

    public final void setArsNumber(String arsNumber) {
        Intrinsics.checkNotNullParameter(arsNumber, "<set-?>");
        this.arsNumber = arsNumber;
    }

    public final void setClientType(int clientType) {
        this.clientType = clientType;
    }

    /**
     * Changing the code on an object that is already stored makes a later update look for the new
     * key rather than rename the stored row.
     */
    public final void setCustomerCode(String customerCode) {
        Intrinsics.checkNotNullParameter(customerCode, "<set-?>");
        this.customerCode = customerCode;
    }

    public final void setCustomerVersion(String customerVersion) {
        Intrinsics.checkNotNullParameter(customerVersion, "<set-?>");
        this.customerVersion = customerVersion;
    }

    public final void setNameEn(String nameEn) {
        Intrinsics.checkNotNullParameter(nameEn, "<set-?>");
        this.nameEn = nameEn;
    }

    public final void setNameKr(String nameKr) {
        Intrinsics.checkNotNullParameter(nameKr, "<set-?>");
        this.nameKr = nameKr;
    }
}
