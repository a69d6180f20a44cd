package com.telsarix.enginesdk.store_info;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts a store-info scan request (JSON) to the ADS scan server and reads its answer.
 */
public class ScanClient {
    public static final String TAG = "ScanClient";
    /**
     * Used both for a blank base URL and for any request failure.
     */
    public static final int CODE_NETWORK = -19;
    public final String baseUrl;

    public ScanClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static class Response {
        public final int code;
        public final String message;
        public final String body;

        public Response(int code, String message, String body) {
            this.code = code;
            this.message = message;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "code: " + code + ", message: " + message;
        }
    }

    /**
     * Code 0 with the body for HTTP 200, the HTTP status otherwise, -19 when the server cannot be
     * reached. certPath names the server certificate file the engine pins (not read here).
     */
    public Response post(String path, String certPath, JSONObject json) {
        // No connection is opened without a base URL.
        if (SDKUtils.isBlank(baseUrl)) {
            return new Response(CODE_NETWORK, "no server", null);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // 10 s to connect and 10 s per read; a slow server ends in CODE_NETWORK instead of
            // hanging.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            // Sent as UTF-8 to match the JSON Content-Type; a null json throws here and is
            // returned as CODE_NETWORK.
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // Only 200 counts as success; any other status, other 2xx included, comes back as the
            // code with no body.
            if (status != 200) {
                return new Response(status, conn.getResponseMessage(), null);
            }
            InputStream in = conn.getInputStream();
            byte[] body = com.talnobex.utils.IOUtils.inputStreamToByteArray(in);
            in.close();
            return new Response(0, "OK", new String(body, "UTF-8"));
        } catch (Exception e) {
            SDKLogger.writeAuxLog(TAG, "request failed " + e);
            return new Response(CODE_NETWORK, e.toString(), null);
        } finally {
            // Runs on every path, so the connection is released after errors and early returns
            // too.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The body maps "result" to {pkgName: code}; only the requested packages are kept. */
    public Map parseResponse(String body, List keys) {
        // A failed post has a null body, which gives null, not an empty map.
        if (body == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject(body).getJSONObject("result");
            Map map = new HashMap();
            // Keys absent from the result are left out, so the map can be smaller than keys. A
            // non-String key or a non-int value throws, and the whole parse returns null.
            for (Object key : keys) {
                if (result.has((String) key)) {
                    map.put(key, result.getInt((String) key));
                }
            }
            return map;
        } catch (Exception e) {
            SDKLogger.writeAuxLog(TAG, "bad response " + e);
            return null;
        }
    }
}
