/*
 * Deprecated holder for one URL check result: a source URL, an id list, parallel lists of origin
 * URLs, destination URLs and result codes, and a single message. The two plain constructors leave
 * the result lists null, so the setters must fill them before toJson runs. Instances cross process
 * boundaries through the Parcel constructor and writeToParcel, which must read and write the six
 * fields in the same order. toJson flattens the parallel lists into one JSON array.
 */
package com.telsarix.msgclient.urlcheck;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UrlCheck API 기반 검사 결과 객체.<br>
 * JSONObject, JSONArray 변환 코드가 포함되어 있습니다.
 *
 * @deprecated 이 클래스는 더 이상 사용되지 않습니다.
 */
@Deprecated
public class UrlCheckResponse implements Parcelable {
    public String sourceUrl;

    public ArrayList<Integer> ids;
    public ArrayList<String> originUrls;
    public ArrayList<String> destUrls;
    public ArrayList<Integer> resultCodes;
    public String message;

    public UrlCheckResponse() {
        sourceUrl = null;
        ids = null;
        originUrls = null;
        destUrls = null;
        resultCodes = null;
        message = null;
    }

    public UrlCheckResponse(String sourceUrl, ArrayList<Integer> ids) {
        this.sourceUrl = sourceUrl;
        this.ids = ids;
        originUrls = null;
        destUrls = null;
        resultCodes = null;
        message = null;
    }

    /**
     * Each list is allocated first because readList and readStringList fill an existing list
     * rather than returning a new one.
     */
    public UrlCheckResponse(Parcel in) {
        sourceUrl = in.readString();
        ids = new ArrayList<>();
        in.readList(ids, Integer.class.getClassLoader());
        originUrls = new ArrayList<>();
        in.readStringList(originUrls);
        destUrls = new ArrayList<>();
        in.readStringList(destUrls);
        resultCodes = new ArrayList<>();
        in.readList(resultCodes, Integer.class.getClassLoader());
        message = in.readString();
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public ArrayList<String> getDestUrls() {
        return destUrls;
    }

    public ArrayList<Integer> getResultCodes() {
        return resultCodes;
    }

    public String getMessage () {
        return message;
    }

    public ArrayList<String> getOriginUrls() {
        return originUrls;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public void setDestUrls(ArrayList<String> destUrls) {
        this.destUrls = destUrls;
    }

    public void setResultCodes(ArrayList<Integer> resultCodes) {
        this.resultCodes = resultCodes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOriginUrls(ArrayList<String> originUrls) {
        this.originUrls = originUrls;
    }

    public String toJson() {
        JSONArray arrObjects = new JSONArray();

        // The count comes from resultCodes alone, so originUrls and destUrls need at least as many
        // entries at matching indexes; with two result codes the output holds two objects built
        // from index 0 and index 1.
        for(int index = 0, originUrlsCount = this.resultCodes.size(); index < originUrlsCount; index++) {
            JSONObject objCheckUnit = new JSONObject();

            try {
                // A result code of 3 is stored as the string "3", and the same message, or an
                // empty string when it is null, is copied into every element.
                objCheckUnit.put("DR", this.resultCodes.get(index).toString());
                objCheckUnit.put("OU", this.originUrls.get(index));
                objCheckUnit.put("DU", this.destUrls.get(index));
                objCheckUnit.put("MH", this.message == null ? "" : this.message);

                arrObjects.put(objCheckUnit);
            } catch (JSONException ignored) { }
        }

        JSONObject objRes = new JSONObject();
        try { objRes.put("DI", arrObjects); } catch (JSONException ignored) { }

        // The result has the shape {"DI":[...]}; an empty resultCodes list yields {"DI":[]}.
        return objRes.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here must match the Parcel constructor exactly.
        parcel.writeString(sourceUrl);
        parcel.writeList(ids);
        parcel.writeStringList(originUrls);
        parcel.writeStringList(destUrls);
        parcel.writeList(resultCodes);
        parcel.writeString(message);
    }

    public static final Creator<UrlCheckResponse> CREATOR = new Creator<UrlCheckResponse>() {
        @Override
        public UrlCheckResponse createFromParcel(Parcel in) {
            return new UrlCheckResponse(in);
        }

        @Override
        public UrlCheckResponse[] newArray(int size) {
            return new UrlCheckResponse[size];
        }
    };
}
