/*
 * Builds request bodies for the server from two maps: a meta map holding the protocol name,
 * version and extras, and a data map that subclasses and callers fill through putData. generate()
 * folds the data map into the meta map, either as a nested map or as an encrypted string, then
 * returns the JSON under a single "content" key. generate writes "data" and "pub_key" into
 * mMetaEntry, so a second call sees the values left by the first.
 */
package com.dalronia.openpasscore.network.protocol;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.dalronia.openpass.sksystemcrypto.SKSystemCrypto;
import com.dalronia.openpass.sksystemcrypto.SKSystemHash;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.network.WebSocketAPI;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.util.JsonUtil;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class BaseProtocol {
    private String TAG = BaseProtocol.class.getSimpleName();
    final private String PROTOCOL_VERSION_HTTP = "1.0";
    private Map<String, Object> mMetaEntry;
    private Map<String, Object> mDataEntry;

    public BaseProtocol(@NonNull String name) {
        mMetaEntry = new HashMap<>(5);
        mDataEntry = new HashMap<>(5);
        mMetaEntry.put("name", name);
        mMetaEntry.put("version", PROTOCOL_VERSION_HTTP);
        // The usage history protocol carries the device key in the meta entry instead of the data entry.
        if (name.equals("TZ_HISTORY")) {
            mMetaEntry.put("dev_key", PreferencesUtil.getString("DEV_KEY", ""));
        } else {
            mDataEntry.put("dev_key", PreferencesUtil.getString("DEV_KEY", ""));
            ClientContext clientContext = Global.getInstance().getClientContext();
            // comp_id falls back to "00000" when there is no client context or it has no company
            // ID; subclasses may overwrite it afterwards through putData.
            mDataEntry.put("comp_id", clientContext != null && clientContext.getCompanyID() != null ? Global.getInstance().getClientContext().getCompanyID() : "00000");
        }
    }

    /**
     * JsonUtil serializes the map, and the result is a one-entry map whose "content" value is that
     * JSON string; a JSONException is passed up to generate.
     */
    private Map<String, String> wrapContent(Map<String, Object> data) throws JSONException {
        Map<String, String> request = new HashMap<>(1);
        String dataToSend = JsonUtil.getJsonFromMap(data).toString();
        request.put("content", dataToSend);
        LogUtil.d(TAG, "data to send: " + dataToSend);
        return request;
    }

    /**
     * This method create a data that will be sent to server.
     * @param encrypt this param is used to check whether the data needs to be encrypted.
     *                Normally, public key is the same because it is fixed. So just use that directly.
     * @return a map which is formatted as a JSON of meta entry.
     */
    public Map<String, String> generate(boolean encrypt) {
        // Every failure path, whether key generation, secret derivation or any exception, returns
        // null, so callers must check for null before sending.
        try {
            if (encrypt) {
                String dataJsonStr = JsonUtil.getJsonFromMap(mDataEntry).toString();
                String pubKey;
                String dataEnc;

                /* Generate secret key */
                SKSystemCrypto skCrypto = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.RAW);
                // A new 256-bit key pair is made on each call, so every request carries a
                // different public key.
                if (!skCrypto.generateKey(256)) {
                    LogUtil.e(TAG, "Failed to create session key.");
                    return null;
                }
                pubKey = new String(Base64.encode(skCrypto.exportPublicKey(), Base64.NO_WRAP));

                /* Generate Session Key */
                byte[] secretBytes = skCrypto.secret(Base64.decode("BKnZgxmRDFlbtk0s6jDgYHao/Ofbowm6O8CjHU775iDbcOLaAeGrSE8DkAu092mbfcbVhXVn0LVOuHopuoV4SWo=", Base64.NO_WRAP));
                // secretBytes comes from secret() on the decoded embedded Base64 constant; null
                // means the derivation failed.
                if (secretBytes == null) {
                    LogUtil.e(TAG, "Failed to create session skey.");
                    return null;
                }

                String secretKeyBase64 = new String(Base64.encode(secretBytes, Base64.NO_WRAP));
                SKSystemHash skHash = new SKSystemHash("SHA256");
                // The session key is the SHA-256 of the Base64 secret followed by the protocol
                // name, so the same secret gives a different key for "REG_DEVICE" than for
                // "REG_TOKEN"; getBytes uses the platform default charset.
                byte[] secretKey = skHash.doHash((secretKeyBase64 + mMetaEntry.get("name")).getBytes());

                /* Free secret bytes from memory. */
                Util.memFillZero(secretBytes);

                WebSocketAPI webSocketAPI = new WebSocketAPI();
                dataEnc = webSocketAPI.encryptWithKey(dataJsonStr, secretKey);
                // The exported public key travels next to the ciphertext in the meta entry, and
                // the plain data map is not added.
                mMetaEntry.put("pub_key", pubKey);
                mMetaEntry.put("data", dataEnc);

            } else {
                // Data is nested only when the map is non-empty, so a request with no data entries
                // has no "data" key at all.
                if(mDataEntry.size() > 0)
                    mMetaEntry.put("data", mDataEntry);
            }
            return wrapContent(mMetaEntry);
        } catch (JSONException je) {
            LogUtil.e(TAG, "Json Error\n" + je.getMessage());
        } catch (Exception e) {
            // The broad catch also covers crypto and encryption errors, which then fall through to
            // the null return.
            LogUtil.e(TAG, "Error\n" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns null both for missing keys and for values that are not Strings, such as the Integer
     * iris flag.
     */
    public String getData(String key) {
        Object data = mDataEntry.get(key);
        if (data instanceof String) {
            return (String) data;
        }
        return null;
    }

    /**
     * A String value resolves to this overload; it replaces the value just as the Object overload
     * does.
     */
    public void putData(String key, String value) {
        if(mDataEntry.containsKey(key))
            LogUtil.i(TAG, key + " already exists. Old value is replaced.");
        mDataEntry.put(key, value);
    }

    public void putMetaData(String key, Object data) {
        if(mMetaEntry.containsKey(key))
            LogUtil.i(TAG, key + " already exists. Old value is replaced.");
        mMetaEntry.put(key, data);
    }

    public void putData(String key, Object data) {
        if(mDataEntry.containsKey(key))
            LogUtil.i(TAG, key + " already exists. Old value is replaced.");
        mDataEntry.put(key, data);
    }

    /**
     * The returned view is live, so removing keys through it also removes them from the data
     * entry.
     */
    public Set<String> getDataEntryNames() {
        return mDataEntry.keySet();
    }

}
