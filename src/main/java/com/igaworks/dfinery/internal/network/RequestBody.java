/*
 * Wraps the JSON object a request sends and lets callers read it, replace it or serialize it;
 * toJsonString and toString both return the same compact JSON text.
 */
package com.igaworks.dfinery.internal.network;

import com.igaworks.dfinery.internal.json.SafeJsonObject;

import org.json.JSONObject;

public final class RequestBody {
    public JSONObject json;

    public RequestBody(SafeJsonObject json) {
        this.json = json;
    }

    public final JSONObject getJson() {
        return this.json;
    }

    public final void setJson(SafeJsonObject json) {
        this.json = json;
    }

    public final String toJsonString() {
        return this.json.toString();
    }

    @Override
    public final String toString() {
        return this.json.toString();
    }
}
