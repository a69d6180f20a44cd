package com.kt.ollehusimmanager.rcvdata;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a {@link OTAResultData} from its parcel. */
final class OTAResultDataCreator implements Parcelable.Creator<OTAResultData> {
    @Override
    public OTAResultData createFromParcel(Parcel in) {
        return new OTAResultData(in);
    }

    @Override
    public OTAResultData[] newArray(int size) {
        return new OTAResultData[size];
    }
}
