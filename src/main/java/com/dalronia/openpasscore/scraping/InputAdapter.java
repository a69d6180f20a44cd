/*
 * Turns a JSON scraping request into nested string maps, after putting stored credentials into it.
 * Callers first set the certificate, its password and the identity values with the setters, then
 * call build. build writes into the loginInfo and paramInfo objects in place, so the caller's
 * JSONObject is changed too. Then each top-level object is turned into a map of its string fields.
 * Any exception leads to a log entry and a null result.
 */
package com.dalronia.openpasscore.scraping;

import androidx.annotation.NonNull;

import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.SecureDataKdf;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InputAdapter {
    private final String TAG = "InputAdapter";
    /**
     * Each of these fields stays null until its setter is called; a null field means the matching
     * request keys keep their original values.
     */
    private TotalCert tCert;
    private SecureDataKdf certPw;
    private SecureDataKdf ssn;
    private SecureDataKdf dob;

    public InputAdapter()
    {
    }

    /**
     * Only top-level values that are JSON objects are kept, and each is flattened by
     * extractStringEntities. For example, {"loginInfo":{"id":"a"},"organization":"x"} gives
     * {loginInfo={id=a}}.
     */
    private HashMap<String, HashMap<String, String>> convJsonToMap(JSONObject json) throws JSONException {
        HashMap<String, HashMap<String, String>> jsonMap = new HashMap<>(4);
        for(Iterator<String> it = json.keys(); it.hasNext(); )
        {
            String key = it.next();
            Object value = json.get(key);
            if( value instanceof JSONObject )
            {
                HashMap<String, String> subMap = extractStringEntities((JSONObject)value);
                jsonMap.put(key, subMap);
            }
        }
        return jsonMap;
    }

    /**
     * Numbers, booleans, arrays and nested objects are dropped, so only string fields reach the
     * result.
     */
    private HashMap<String, String> extractStringEntities(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<>(4);
        for(Iterator<String> it = json.keys(); it.hasNext(); )
        {
            String key = it.next();
            Object value = json.get(key);
            if( value instanceof String )
            {
                map.put(key, (String)value);
            }
        }
        return map;
    }

    /**
     * Only keys already present in loginInfo are overwritten, so the request template decides
     * which credentials get filled in.
     */
    private void fillLoginInfo(@NonNull JSONObject json) throws Exception {
        if(!json.has("loginInfo")) return;
        JSONObject loginInfo = json.getJSONObject("loginInfo");
        // The certificate paths and the password are written only when both the certificate and
        // the password are set; if either one is missing, all three keys keep their template
        // values.
        if(tCert != null && certPw != null) {
            if (loginInfo.has("reqCertFile")) loginInfo.put("reqCertFile", tCert.getCertPath());
            if (loginInfo.has("reqKeyFile")) loginInfo.put("reqKeyFile", tCert.getKeyPath());
            if (loginInfo.has("reqCertPass")) loginInfo.put("reqCertPass", SKUtil.bin2hex(certPw.getEncryptedData()));
        } else {
            LogUtil.i(TAG,"cert is not set");
        }

        // The identity and birth date fields take the hex form of the encrypted bytes, not the raw
        // value.
        if(ssn != null)
        {
            if (loginInfo.has("reqIdentity")) loginInfo.put("reqIdentity", SKUtil.bin2hex(ssn.getEncryptedData()));
        }

        if(dob != null)
        {
            if (loginInfo.has("commBirthDate")) loginInfo.put("commBirthDate", SKUtil.bin2hex(dob.getEncryptedData()));
        }

        json.put("loginInfo", loginInfo);
    }

    /**
     * Only reqIdentity is filled here, using the same hex-encoded encrypted identity as in
     * loginInfo.
     */
    private void fillParamInfo(@NonNull JSONObject json) throws Exception {
        if(!json.has("paramInfo")) return;
        JSONObject paramInfo = json.getJSONObject("paramInfo");

        if(ssn != null)
        {
            if (paramInfo.has("reqIdentity")) paramInfo.put("reqIdentity", SKUtil.bin2hex(ssn.getEncryptedData()));
        }

        json.put("paramInfo", paramInfo);
    }

    /**
     * Returns null both for unparseable text and for any failure inside the JSONObject overload.
     */
    public HashMap<String, HashMap<String, String>> build(String json)
    {
        HashMap<String, HashMap<String, String>> map = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            map = build(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG,"cannot parse json: "+e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG,"cannot build json" + e.toString());
        }
        return map;
    }

    /**
     * The filling steps have to run before convJsonToMap, because the conversion copies the string
     * values as they are at that moment.
     */
    public HashMap<String, HashMap<String, String>> build(JSONObject json)
    {
        HashMap<String, HashMap<String, String>> map = null;
        try {
            fillLoginInfo(json);
            fillParamInfo(json);
            map = convJsonToMap(json);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG,"cannot parse json: "+e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG,"cannot build json" + e.toString());
        }
        return map;
    }

    /**
     * The identity and the birth date are set together; passing null for either one leaves its
     * matching key unchanged.
     */
    public void setSsn(SecureDataKdf ssn, SecureDataKdf dob)
    {
        this.ssn = ssn;
        this.dob = dob;
    }

    public void setCert(TotalCert tCert)
    {
        this.tCert = tCert;
    }

    public void setCertPw(SecureDataKdf certPw)
    {
        this.certPw = certPw;
    }
}
