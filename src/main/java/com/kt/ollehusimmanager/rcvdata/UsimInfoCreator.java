package com.kt.ollehusimmanager.rcvdata;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a {@link UsimInfo} from its parcel. */
final class UsimInfoCreator implements Parcelable.Creator<UsimInfo> {
    @Override
    public UsimInfo createFromParcel(Parcel in) {
        return new UsimInfo(in);
    }

    @Override
    public UsimInfo[] newArray(int size) {
        return new UsimInfo[size];
    }
}
