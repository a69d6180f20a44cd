/*
 * Holds a USIM's model and supplier plus its secure-element platform name and version, and carries
 * them across processes as a Parcelable. The Parcel constructor reads the four strings back in
 * exactly the order writeToParcel writes them, so adding or reordering a field means changing both
 * together.
 */
package com.kt.ollehusimmanager.rcvdata;

import android.os.Parcel;
import android.os.Parcelable;

public class UsimInfo implements Parcelable {

    private String usimModel;
    private String usimSupplier;
    /**
     * The platform fields start as empty strings so instances built with the two-argument or
     * no-argument constructor still hold non-null values there; the model and supplier have no
     * such default.
     */
    private String usimSEPlatform = "";
    private String usimSEPlatformVer = "";


    public static final Creator CREATOR = new UsimInfoCreator();

    public UsimInfo() {}

    public UsimInfo(String usimModel , String usimCompany) {
        this.usimModel = usimModel;
        this.usimSupplier = usimCompany;
    }

    public UsimInfo(String usimModel , String usimSupplier, String usimPlatform, String usimPlatformVer) {
        this.usimModel = usimModel;
        this.usimSupplier = usimSupplier;
        this.usimSEPlatform = usimPlatform;
        this.usimSEPlatformVer = usimPlatformVer;
    }


    protected UsimInfo(Parcel in) {
        // Read order must match the write order in writeToParcel: model, supplier, platform,
        // platform version.
        usimModel = in.readString();
        usimSupplier = in.readString();
        usimSEPlatform = in.readString();
        usimSEPlatformVer = in.readString();

    }

    public int describeContents() {
        return 0;
    }

    public String getUsimModel() {
        return usimModel;
    }

    public String getUsimSEPlatform() {
        return usimSEPlatform;
    }

    public String getUsimSEPlatformVer() {
        return usimSEPlatformVer;
    }

    public String getUsimSupplier() {
        return usimSupplier;
    }

    public void writeToParcel(Parcel parcel, int i) {
        //format : USIM_MODEL,USIM_SUPPLIER,ESE_PLATFORM,ESE_SE_PLATFORM_VERSION
        parcel.writeString(usimModel);
        parcel.writeString(usimSupplier);
        parcel.writeString(usimSEPlatform);
        parcel.writeString(usimSEPlatformVer);
    }
}
