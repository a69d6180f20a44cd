package com.priralio.usimlib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to or from the TSM proxy service: a JSON object, carried in a parcel as its JSON text.
 */
public class TsmMsg extends JSONObject implements Parcelable {

    public TsmMsg() {
        super();
    }

    protected TsmMsg(Parcel source) throws JSONException {
        super(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }
}
