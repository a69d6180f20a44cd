/*
 * Pairs a category string with a list of ThreatAppData records, and both fields carry Gson's
 * @Expose so an expose-only Gson instance reads and writes them. Field lookups for
 * FieldInfoProvider go to FieldInfoUtils with this object and the field name.
 */
package com.telsarix.v3mobileplus.spoofing.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.database.entity.ThreatAppData;
import com.google.gson.annotations.Expose;
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoProvider;
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoUtils;

import java.util.ArrayList;

public class MsdkItem implements FieldInfoProvider {
    @Expose
    private String category;
    @Expose
    private ArrayList<ThreatAppData> data;

    public String getCategory() {
        return this.category;
    }

    public ArrayList<ThreatAppData> getData() {
        return this.data;
    }

    @Override
    @Nullable
    public Object getFieldInfo(@NonNull String fieldName) {
        return FieldInfoUtils.getFieldInfo(this, fieldName);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setData(ArrayList<ThreatAppData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints only the data list, not the category, so data must be set before toString is
        // called or a NullPointerException follows.
        return this.data.toString();
    }
}
