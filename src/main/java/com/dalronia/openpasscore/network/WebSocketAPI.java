/*
 * Builds the JSON messages that the mobile side exchanges with a PC and a gateway over one
 * WebSocket, and sends them. Callers first call openWebSocket, which replaces any earlier socket.
 * The send methods then build a payload, encrypt it with keys read from RemoteServiceManager's
 * mSession, wrap it in a named JSON envelope and pass it to sendWebSocketMessage. Each payload is
 * encrypted with SKSystemCrypto, using the first 32 key bytes split into two 16-byte halves, and
 * the result is Base64 encoded. Every send quietly does nothing while mWebSocket is null, so
 * closeWebSocket stops all further output.
 */
package com.dalronia.openpasscore.network;

import android.content.DialogInterface;
import android.util.Base64;

import com.dalronia.openpass.sksystemcrypto.SKSystemCrypto;
import com.dalronia.openpass.sksystemcrypto.SKSystemHash;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.application.fragment.FMDialog;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.network.tubesock.WebSocket;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.net.URI;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketAPI {
    /**
     * Log tag used for error lines in this class; the routine debug lines use the
     * "Service.Remote.Websocket" tag instead.
     */
    final private String TAG = "WSAPI";

    /**
     * The single live socket. openWebSocket replaces it and closeWebSocket nulls it, and
     * isSocketAlive and every send check it for null.
     */
    private WebSocket mWebSocket = null;

    /**
     * Values placed in the envelope's "name" field. makeContentJson also uses REMOTE_AUTH and
     * AUTH_RESULT to decide whether to encrypt the data.
     */
    static final String CONNECT_SECURITY = "CONNECT_SECURITY";
    static final String CONNECT_MOBILE = "CONNECT_MOBILE";
    static final String AUTH_RESULT = "AUTH_RESULT";
    static final String CLOSE = "CLOSE";
    static final String REMOTE_AUTH = "REMOTE_AUTH";

    /***** Utility *****/
    private void sendWebSocketMessage(String message) {
        // Guards against calls made before openWebSocket or after closeWebSocket; the message is
        // dropped and an error is logged.
        if (mWebSocket == null) {
            LogUtil.e("Service.Remote.Websocket", "WebSocket is not created.");
            return;
        }

        LogUtil.d("Service.Remote.Websocket", "sendWebSocketMessage : " + message);
        mWebSocket.send(message);
    }

    private String makeContentJson(String name, JSONObject msg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("version", "2.5.-1");
        json.put("from", "MOBILE");
        json.put("to", "PC");

        // Only these two names get their data encrypted with getApp_K and turned into a Base64
        // string. Any other name, such as CLOSE from close(), embeds msg as a plain nested JSON
        // object.
        if (REMOTE_AUTH.equals(name) || AUTH_RESULT.equals(name)) {
            String encMsg = encrypt(msg.toString());
            json.put("data", encMsg);
        } else {
            json.put("data", msg);
        }
        LogUtil.d(json.toString());
        return json.toString();
    }

    /**
     * Minimal envelope with only "name" and "data". It has no version, from or to fields, unlike
     * makeContentJson and makeContentJsonString. The data here is already a Base64 ciphertext
     * string.
     */
    private String makeContentJsonResult(String name, String um) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("data", um);
        LogUtil.d(json.toString());
        return json.toString();
    }

    /**
     * Same envelope as makeContentJson, but the data is always put in as a string. The caller must
     * have encrypted it already.
     */
    private String makeContentJsonString(String name, String data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("version", "2.5.-1");
        json.put("from", "MOBILE");
        json.put("to", "PC");
        json.put("data", data);
        LogUtil.d(json.toString());
        return json.toString();
    }

    /**
     * The plaintext is turned into bytes with the platform default charset. getApp_K bytes 0–15
     * and 16–31 are passed as the two key arguments, so only the first 32 bytes of that key are
     * used.
     */
    private String encrypt(String text) {
        byte[] encBytes = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.RAW)
                .encrypt(text.getBytes(),
                        Arrays.copyOfRange(RemoteServiceManager.getInstance().mSession.getApp_K(), 0, 16),
                        Arrays.copyOfRange(RemoteServiceManager.getInstance().mSession.getApp_K(), 16, 32)
                );
        return Base64.encodeToString(encBytes, Base64.NO_WRAP);
    }

    /**
     * Private twin of encryptWithKey. Both take any 32-byte key instead of getApp_K.
     */
    private String encryptWithKeyByte(String text, byte[] encK) {
        byte[] encBytes = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.RAW)
                .encrypt(text.getBytes(),
                        Arrays.copyOfRange(encK, 0, 16),
                        Arrays.copyOfRange(encK, 16, 32)
                );
        return Base64.encodeToString(encBytes, Base64.NO_WRAP);
    }

    public String encryptWithKey(String text, byte[] encK) {
        byte[] encBytes = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.RAW)
                .encrypt(text.getBytes(),
                        Arrays.copyOfRange(encK, 0, 16),
                        Arrays.copyOfRange(encK, 16, 32)
                );
        return Base64.encodeToString(encBytes, Base64.NO_WRAP);
    }

    /**
     * Reverses the encrypt helpers with the same split of the key into halves 0–15 and 16–31.
     * Callers treat a null result as a failed decryption.
     */
    private byte[] decryptWithKeyByte(byte[] data, byte[] encK) {
        byte[] decBytes = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.RAW)
                .decrypt(data,
                        Arrays.copyOfRange(encK, 0, 16),
                        Arrays.copyOfRange(encK, 16, 32)
                );
        return decBytes;
    }

    /**
     * Takes the Base64 text made by the encrypt helpers, decodes it with NO_WRAP and then decrypts
     * the raw bytes.
     */
    public byte[] decryptWithKeyByte(String b64Data, byte[] encK) {
        return decryptWithKeyByte(Base64.decode(b64Data, Base64.NO_WRAP), encK);
    }

    /**
     * Returns an empty string instead of null when decryption fails, after logging the failure.
     */
    public String decryptWithKeyString(String b64Data, byte[] encK) {
        byte[] resultBytes = decryptWithKeyByte(b64Data, encK);
        if (resultBytes == null) {
            LogUtil.e(TAG, "Decryption failed (sb)");
            return "";
        }

        String result = new String(resultBytes);
        return result;
    }

    /**
     * Variant for Base64 text already held as bytes. Failure is handled the same way, with an
     * empty string and a log line tagged "(bb)".
     */
    public String decryptWithKeyString(byte[] data, byte[] encK) {
        byte[] resultBytes = decryptWithKeyByte(Base64.decode(data, Base64.NO_WRAP), encK);
        if (resultBytes == null) {
            LogUtil.e(TAG, "Decryption failed (bb)");
            return "";
        }

        String result = new String(resultBytes);
        return result;
    }

    /***** Workers *****/
    public boolean openWebSocket(String url) {
        try {
            // Closes any previous socket first, so at most one connection is held at a time.
            closeWebSocket();

            mWebSocket = new WebSocket(new URI(url));
            mWebSocket.setEventHandler(new RSWebSocketEventHandler());
            mWebSocket.connect();
            // True only means that no exception was thrown while building the URI, setting the
            // handler and calling connect().
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "WS open error");
            e.printStackTrace();

            // Any failure, including a bad URL, shows a network error dialog. Its positive button
            // finishes the current activity through Global.
            FMDialog dlg = new FMDialog();
            dlg.setTag("error_finish")
                    .setMessage(StringUtil.getString(R.string.dialog_error_network))
                    .setOnButtonClickListener(new FMDialog.OnClickListener() {
                        @Override
                        public void onClickNegative(DialogInterface dialog, int which) {
                        }
                        @Override
                        public void onClickPositive(DialogInterface dialog, int which) {
                            Global.getInstance().finishActivity();
                        }
                    })
                    .show();

            return false;
        }
    }

    public void closeWebSocket() {
        // Setting the field to null also makes isSocketAlive false and turns every send into a
        // no-op until the next openWebSocket.
        if (mWebSocket != null) mWebSocket.close();
        mWebSocket = null;
    }

    public void sendConnectMobileToPC(String pub_key, String nonce) {
        // Sends nothing when no socket exists, so no encryption work is done for nothing.
        if(mWebSocket != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("pub_key", pub_key);
                data.put("nonce", nonce);

                String message;
                LogUtil.d(DebugHelper.TIMER_PUSH_ACCEPT, "Message encrypting: " + DebugHelper.timerElapsed(DebugHelper.TIMER_PUSH_ACCEPT));
                // pub_key and nonce are encrypted with getPC_K. The Base64 result is sent as the
                // string data of a CONNECT_MOBILE envelope.
                message = encryptWithKey(data.toString(), RemoteServiceManager.getInstance().mSession.getPC_K());
                LogUtil.d(DebugHelper.TIMER_PUSH_ACCEPT, "Message encrypted: " + DebugHelper.timerElapsed(DebugHelper.TIMER_PUSH_ACCEPT));
                sendWebSocketMessage(makeContentJsonString(CONNECT_MOBILE, message));
            } catch (JSONException je) {
                LogUtil.e(TAG, "CM");
                je.printStackTrace();
            }
        }
    }

    public void sendConnectSecurity(String channel_id_post, Constant.REMOTE_SERVICE_ACTION app_action_result, String pub_key, String nonce) {
        try {
            JSONObject data = new JSONObject();
            data.put("channel", channel_id_post);
            // YES and MSG both give accept 1. Any other action, including null, gives 0.
            data.put("accept",
                    app_action_result == Constant.REMOTE_SERVICE_ACTION.YES ||
                            app_action_result == Constant.REMOTE_SERVICE_ACTION.MSG ? 1 : 0);
            data.put("pub_key", pub_key);
            data.put("nonce", nonce);

            // auth_key is the SHA-256 of the stored DEV_KEY string joined to the channel id. For
            // example, DEV_KEY "abc" and channel "42" hash "abc42". If the preference is missing,
            // only the channel id is hashed.
            byte[] DK_CID = (PreferencesUtil.getString("DEV_KEY","") + channel_id_post).getBytes();
            SKSystemHash hash = new SKSystemHash("SHA256");
            byte[] hDK_CID = hash.doHash(DK_CID);
            data.put("auth_key", SKUtil.bin2b64(hDK_CID));

            // Built inline because this envelope goes to "GATEWAY" rather than "PC", and its data
            // is sent unencrypted.
            JSONObject json = new JSONObject();
            json.put("name", CONNECT_SECURITY);
            json.put("version", "2.5.-1");
            json.put("from", "MOBILE");
            json.put("to", "GATEWAY");
            json.put("data", data);

            sendWebSocketMessage(json.toString());
        } catch(Exception e) {
            LogUtil.e(TAG, "CS");
            e.printStackTrace();
        }
    }

    public void sendRemoteAuth(int i_result_code, String result_msg) {
        LogUtil.d("Service.Remote.Websocket", "sendRemoteAuth ( " + i_result_code + ", " + result_msg + " )");
        if (mWebSocket != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", i_result_code);
                result.put("desc",result_msg);

                JSONObject data = new JSONObject();
                data.put("result", result);
                // A fixed timeout value of 180 is sent with every remote auth result.
                data.put("timeout", 180);

                String message;
                LogUtil.d(DebugHelper.TIMER_PUSH_ACCEPT, "Message encrypting: " + DebugHelper.timerElapsed(DebugHelper.TIMER_PUSH_ACCEPT));
                // Two layers: the JSON is encrypted with getPC_KE2E, and that Base64 text is
                // encrypted again with getPC_K. The receiver must peel the layers in the reverse
                // order.
                message = encryptWithKeyByte(data.toString(), RemoteServiceManager.getInstance().mSession.getPC_KE2E());    // E2E 암호화
                message = encryptWithKeyByte(message, RemoteServiceManager.getInstance().mSession.getPC_K());  // 세션키 암호화
                LogUtil.d(DebugHelper.TIMER_PUSH_ACCEPT, "Message encrypted: " + DebugHelper.timerElapsed(DebugHelper.TIMER_PUSH_ACCEPT));
                sendWebSocketMessage(makeContentJsonResult(REMOTE_AUTH, message));
            } catch (JSONException je) {
                LogUtil.e(TAG, "RA");
                je.printStackTrace();
            }
        }
    }

    public void sendSignResult(SKResult skResult) {
        LogUtil.d("Service.Remote.Websocket", "sendSignResult ( " + skResult.getResult() + ")");
        // Unlike sendRemoteAuth, this also requires RemoteServiceManager to be running, so results
        // that arrive after the service stops are dropped.
        if (mWebSocket != null && RemoteServiceManager.getInstance().isRunning()) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", skResult.getResultCode());
                result.put("desc", skResult.getResultMessage());

                JSONObject data = new JSONObject();
                data.put("result", result);
                // Optional certificate fields are added only when StringUtil.isNotNull accepts
                // them, so absent values leave their keys out entirely.
                if(StringUtil.isNotNull(skResult.getResultData())) data.put("signature", skResult.getResultData());
                if(StringUtil.isNotNull(skResult.getCertificateData())) data.put("certificate", skResult.getCertificateData());
                if(StringUtil.isNotNull(skResult.getCertSubjectDn())) data.put("subjectDn", skResult.getCertSubjectDn());
                if(StringUtil.isNotNull(skResult.getCertPeriodFrom())) data.put("certPeriodFrom", skResult.getCertPeriodFrom());
                if(StringUtil.isNotNull(skResult.getCertPeriodTo())) data.put("certPeriodTo", skResult.getCertPeriodTo());
                int auth = skResult.getCertAuthMethod("regAuthList");
                int cart = skResult.getCertAuthMethod("selectedAuthType");
                int add  = skResult.getCertAuthMethod("addedAuthList");
                // The auth-method values are added only when they are nonzero, so a zero value is
                // never sent.
                if(auth != 0)   data.put("regAuthList", auth);
                if(cart != 0)   data.put("selectedAuthType", cart);
                if(add != 0)    data.put("addedAuthList", add);

                String message;
                // Uses the same double encryption as sendRemoteAuth, with getPC_KE2E as the inner
                // layer and getPC_K as the outer one.
                message = encryptWithKeyByte(data.toString(), RemoteServiceManager.getInstance().mSession.getPC_KE2E());    // E2E 암호화
                message = encryptWithKeyByte(message, RemoteServiceManager.getInstance().mSession.getPC_K());  // 세션키 암호화
                sendWebSocketMessage(makeContentJsonResult(AUTH_RESULT, message));
            } catch (JSONException je) {
                LogUtil.e(TAG, "SR");
                je.printStackTrace();
            }
        }
    }

    /**
     * Lighter overload for callers that only have a code, a message, a signature and a
     * certificate. It uses the same conditions, encryption and AUTH_RESULT envelope.
     */
    public void sendSignResult(int result_code, String result_msg, String sign, String cert) {
        LogUtil.d("Service.Remote.Websocket", "sendSignResult ( " + result_code + ", " + result_msg + ", " + sign + ", " + cert + " )");
        if (mWebSocket != null && RemoteServiceManager.getInstance().isRunning()) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", result_code);
                result.put("desc", result_msg);

                JSONObject data = new JSONObject();
                data.put("result", result);
                if(StringUtil.isNotNull(sign)) data.put("signature", sign);
                if(StringUtil.isNotNull(cert)) data.put("certificate", cert);

                String message;
                message = encryptWithKeyByte(data.toString(), RemoteServiceManager.getInstance().mSession.getPC_KE2E());    // E2E 암호화
                message = encryptWithKeyByte(message, RemoteServiceManager.getInstance().mSession.getPC_K());  // 세션키 암호화
                sendWebSocketMessage(makeContentJsonResult(AUTH_RESULT, message));
            } catch (JSONException je) {
                LogUtil.e(TAG, "SR");
                je.printStackTrace();
            }
        }
    }

    /**
     * Only builds the CLOSE message string and does not send it or close the socket. The caller
     * must pass it to the socket itself.
     */
    public String close(String cause) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("cause", cause);
        return makeContentJson(CLOSE, data);
    }

    /**
     * Reports only whether a socket object is held, not whether its connection is still open.
     */
    public boolean isSocketAlive() {
        if(mWebSocket != null) return true;
        return false;
    }
}
