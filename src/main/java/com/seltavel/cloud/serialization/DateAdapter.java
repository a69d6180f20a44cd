package com.seltavel.cloud.serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates travel as "yyyy-MM-dd HH:mm:ss" text or as epoch milliseconds. */
public class DateAdapter implements ValueAdapter.Adapter<Date> {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public Date fromJson(Object json) throws Exception {
        // Missing or JSON null gives null.
        if (json == null || json == org.json.JSONObject.NULL) return null;
        // Numbers are epoch milliseconds; fractions are cut by longValue().
        if (json instanceof Number) return new Date(((Number) json).longValue());
        // A fresh format each call, as SimpleDateFormat is not thread-safe. Parsing uses the
        // device's default time zone, and text not matching the pattern throws ParseException.
        return new SimpleDateFormat(FORMAT, Locale.US).parse(json.toString());
    }

    @Override
    public Object toJson(Date value) {
        // Written in the same pattern and time zone, so text read back gives the same instant.
        return value == null ? null : new SimpleDateFormat(FORMAT, Locale.US).format(value);
    }
}
