/*
 * Carries one result value of any Parcel-supported type across processes, written with writeValue
 * and rebuilt by the Parcel constructor.
 */
package com.kt.ollehusimmanager.rcvdata;

import android.os.Parcel;
import android.os.Parcelable;

public class OTAResultData implements Parcelable {

    public static final Creator CREATOR = new OTAResultDataCreator();

    private Object resultData;

    public OTAResultData() {}

    protected  OTAResultData(Parcel in) {
        // The class loader lets readValue rebuild results whose own classes are Parcelable.
        resultData = in.readValue(getClass().getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(Object object) {
        resultData = object;
    }


    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(resultData);
    }
}
