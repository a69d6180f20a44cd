/*
 * Common base for the SDK's HTTP request objects. The constructor fills the shared state (an empty
 * JSON body, a header map, the logger and a creation timestamp) and derives a trace id from that
 * timestamp. Subclasses supply the method, URL, headers and body. toString prints a readable dump
 * built from whatever the subclass reports at that moment.
 */
package com.igaworks.dfinery.internal.request;

import android.annotation.SuppressLint;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

public abstract class BaseRequest implements Request {
    public Preferences config;
    public String traceId;
    public Logger logger;
    /**
     * Raw map from header name to value that subclasses return from getHeaders, so edits made
     * through getHeaders change this instance's headers.
     */
    public HashMap headers;
    public RequestBody body;
    public Date timestamp;

    public BaseRequest(Preferences config) {
        this.config = config;
        this.body = new RequestBody(new SafeJsonObject());
        this.headers = new HashMap();
        this.logger = Dfinery.getInstance().getLogger();
        // The timestamp has to be set before generateTraceId runs, because that method formats it.
        this.timestamp = new Date(System.currentTimeMillis());
        this.addDefaultHeaders();
        this.generateTraceId();
    }

    public final void generateTraceId() {
        // Gives twelve digits, two each for year, month, day, hour, minute and second in the
        // default time zone. Requests created within the same second therefore get the same trace
        // id.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        this.traceId = formatter.format(this.timestamp);
    }

    public final void addDefaultHeaders() {
        this.headers.put("Content-Type", "application/json; charset=utf-8");
        this.headers.put("Connection", "close");
    }

    @Override
    public final String getTraceId() {
        return this.traceId;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        String endPoint = "";

        try {
            // Any failure in this block, such as a null URL, leaves endPoint empty and the dump
            // continues.
            String s = this.getUrl();
            String[] tmp = s.split("/");
            String endPointWithParam = tmp[tmp.length - 1];
            // Example: "a/b/events?x=1" splits on "/" to the last segment "events?x=1", and
            // cutting at "?" gives "events".
            endPoint = endPointWithParam.split("\\?")[0];
        } catch (Exception ignored) {
        }

        String idtag = "[REQ] " + endPoint + "#" + this.traceId;
        builder.append(idtag)
                .append("(")
                .append(this.getMethod())
                .append(") ")
                .append(this.getUrl())
                .append("\n");
        Iterator iterator = this.headers.keySet().iterator();

        while(iterator.hasNext()) {
            String headerName = (String)iterator.next();
            String headerValue = (String)this.headers.get(headerName);
            builder.append(headerName).append(": ").append(headerValue).append("\n");
        }

        try {
            // Nested JSON is indented by one space per level, and on JSONException the body's
            // compact toString is used instead. Subclasses that build their body in getBody show
            // an empty object here until getBody has run.
            builder.append(this.body.getJson().toString(1));
        } catch (JSONException e) {
            builder.append(this.body);
        }

        return builder.toString();
    }
}
