/*
 * Subclasses org.json's JSONArray as a final type whose three constructors hand their arguments
 * straight to the parent and add no behavior.
 */
package com.igaworks.dfinery.internal.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class SafeJsonArray extends JSONArray {

    @SuppressWarnings("unused")
    public SafeJsonArray() {
        super();
    }

    public SafeJsonArray(List copyFrom) {
        super(copyFrom);
    }

    public SafeJsonArray(String json) throws JSONException {
        super(json);
    }
}
