package com.seltavel.cloud.models;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.FieldName;
import com.seltavel.cloud.serialization.StringAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import java.util.Date;

import lombok.Getter;

/** One entry of the user's account history (what happened, when, on which device). */
@Getter
public class UserHistory {
    /**
     * Each field's JSON key and converter come from its annotations.
     */
    @FieldName("type")
    @ValueAdapter(StringAdapter.class)
    private String type;

    /**
     * Accepts either form DateAdapter reads: "yyyy-MM-dd HH:mm:ss" text or epoch milliseconds.
     */
    @FieldName("date")
    @ValueAdapter(DateAdapter.class)
    private Date date;

    @FieldName("device_name")
    @ValueAdapter(StringAdapter.class)
    private String deviceName;
}
