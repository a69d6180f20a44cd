package com.seltavel.cloud.serialization;

import com.seltavel.cloud.core.Base64;

/** Binary values travel as Base64 text. */
public class ByteArrayAdapter implements ValueAdapter.Adapter<byte[]> {
    @Override
    public byte[] fromJson(Object json) {
        // JSON null stays null; any other value is decoded from its text form.
        return json == null || json == org.json.JSONObject.NULL ? null : Base64.decode(json.toString());
    }

    @Override
    public Object toJson(byte[] value) {
        // A null array gives null, which the JSON side treats as absent.
        return value == null ? null : new String(Base64.encode(value));
    }
}
