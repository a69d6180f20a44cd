/*
 * Handles an activity launched from a URI. It pulls a JSON object out of the URI's encoded
 * scheme-specific part, decrypts the link key it carries, and hands the fields to MAIntentService.
 * onCreate drives the path parseParams, then decryptLinkKey, then startStatusService, and it
 * finishes without showing any content. Parsing first tries the raw text as JSON and falls back to
 * URL-decoding it, so both plain and percent-encoded payloads are accepted.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telsarix.v3mobileplus.main.MAIntentService;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.HashMap;

import o.Decryptor;
import o.Logger;

import org.json.JSONObject;

public class WebWithAServerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Drops the first two characters and the last one around the JSON payload
        HashMap<String, String> info = parseParams(uri.getEncodedSchemeSpecificPart().substring(2, uri.getEncodedSchemeSpecificPart().length() - 1));
        // A null map means neither the raw text nor the decoded text parsed with all six keys, so
        // no service is started.
        if (null == info) {
            finish();
            return;
        }
        String decryptedLinkKey = decryptLinkKey(info.get("LK"), info.get("DT"));
        StringBuilder sb = new StringBuilder();
        sb.append("APP1025 - ");
        // The log line carries only a status code, -1 when decryption failed and 0 otherwise, and
        // never the key itself.
        sb.append(decryptedLinkKey == null ? -1 : 0);
        Logger.log("AVMPL", sb.toString());
        // The decrypted value replaces the raw LK and may be null; startStatusService then skips
        // the launch.
        info.put("LK", decryptedLinkKey);
        startStatusService(info);
        finish();
    }

    private HashMap<String, String> parseParams(String paramString) {
        if (null == paramString) {
            return null;
        }
        // An encoded payload that starts with %7B fails this first parse and succeeds once
        // decoding turns it into a leading '{'.
        HashMap<String, String> retList = parseJsonParams(paramString);
        if (null == retList) {
            try {
                retList = parseJsonParams(URLDecoder.decode(paramString, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        return retList;
    }

    private HashMap<String, String> parseJsonParams(String param) {
        HashMap<String, String> retList = new HashMap<>();
        // getString throws when any key is missing, so the result is all or nothing: either all
        // six entries or null.
        try {
            JSONObject jsonObject = new JSONObject(param);
            retList.put("TK", jsonObject.getString("TK"));
            retList.put("CD", jsonObject.getString("CD"));
            retList.put("LK", jsonObject.getString("LK"));
            retList.put("DT", jsonObject.getString("DT"));
            retList.put("TM", jsonObject.getString("TM"));
            retList.put("SA", jsonObject.getString("SA"));
            return retList;
        } catch (Exception e) {
            return null;
        }
    }

    private void startStatusService(HashMap<String, String> info) {
        // CD and TK always come from getString, so in practice this guards against a null LK after
        // a failed decryption.
        if (null == info.get("CD") || null == info.get("TK") || null == info.get("LK")) {
            return;
        }
        Intent intent = new Intent(this, MAIntentService.class);
        // The intent_task code 0 and the five string extras together form the request that
        // MAIntentService receives.
        intent.putExtra("intent_task", 0);
        intent.putExtra("CD", info.get("CD"));
        intent.putExtra("TK", info.get("TK"));
        intent.putExtra("LK", info.get("LK"));
        intent.putExtra("TM", info.get("TM"));
        intent.putExtra("SA", info.get("SA"));
        startService(intent);
    }

    private String decryptLinkKey(String linkKey, String deviceId) {
        byte[] byteLinkKey;
        if (null == linkKey || null == deviceId) {
            return null;
        }
        try {
            // LK must be a decimal integer string; BigInteger turns it into big-endian
            // two's-complement bytes, adding a leading zero byte when the top bit of the value is
            // set.
            byteLinkKey = new BigInteger(linkKey).toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Decryptor unitdecryptor = new Decryptor(2, deviceId);
        byte[] decrypted = unitdecryptor.decrypt(byteLinkKey);
        if (decrypted == null) {
            return null;
        }
        // Converts the bytes with the platform default charset; if the text has no ':', indexOf
        // gives -1 and the whole string is returned.
        String data = new String(decrypted);
        // Keep only the part after the first ':'
        return data.substring(data.indexOf(58) + 1);
    }
}
