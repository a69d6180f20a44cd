/*
 * Drives one remote signing channel as a singleton state machine. prepareRemoteServiceSession
 * makes the gateway key pair and nonce, and openSocket sends them. handleGatewayResponse derives
 * App_K and unwraps PC_K, connectRemoteDevice sends a second key pair, and handleRemoteRequest
 * derives PC_KE2E and stores the request for signing before responseAuthResult answers. The steps
 * share mSession, both key pairs and mE2ENonce, so after init they must run in that order. Every
 * step that changes state is synchronized on the instance, while mState is volatile so getState
 * and isRunning read it without the lock. Failures go through handleError, which closes the socket
 * and zeroes the session keys.
 */
package com.dalronia.openpasscore.network;

import com.dalronia.openpass.sksystemcrypto.SKSystemECDH;
import com.dalronia.openpass.sksystemcrypto.SKSystemHash;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.application.ApplicationBase;
import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.struct.RemoteServiceSession;
import com.dalronia.openpasscore.util.JsonUtil;
import com.dalronia.openpasscore.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

/**
 * Remote signing session (PC → phone, started by a push): one channel at a time.
 * <ol>
 * <li>init(channel), prepareRemoteServiceSession(): an EC key pair and a nonce for the gateway.</li>
 * <li>openSocket(gateway): WebSocket to the gateway, CONNECT_SECURITY with key, nonce, accept.</li>
 * <li>handleGatewayResponse: the gateway's key and nonce give App_K (ECDH); the channel's session
 * key PC_K comes encrypted under App_K.</li>
 * <li>connectRemoteDevice: a second key pair for the end-to-end key with the PC, sent in
 * CONNECT_MOBILE under PC_K.</li>
 * <li>handleRemoteRequest: the PC's key and nonce give PC_KE2E; its request (under PC_KE2E, then
 * PC_K) is the data to sign; the sign result goes back with responseAuthResult.</li>
 * </ol>
 */
public class RemoteServiceManager {

    private static final String TAG = "RemoteServiceManager";

    /**
     * ERROR and CANCELED survive closeSocket; every other state becomes CLOSED there.
     */
    public enum STATE {
        IDLE, PREPARE_SESSION, SOCKET_OPENING, SOCKET_OPENED, GW_CONNECTING, GW_CONNECTED,
        REMOTE_CONNECTING, REMOTE_AUTH_RECEIVED, REMOTE_AUTH_RESULT_SENT, COMPLETED, CANCELED, ERROR, CLOSED
    }

    /**
     * Created eagerly, so every caller shares one session, one socket and one state.
     */
    private static final RemoteServiceManager instance = new RemoteServiceManager();

    /**
     * Per-channel keys, nonces and derived keys; null until init, and prepareRemoteServiceSession
     * returns false before that.
     */
    public RemoteServiceSession mSession;

    private final WebSocketAPI mWebSocketAPI = new WebSocketAPI();
    private final SecureRandom mRandom = new SecureRandom();
    private volatile STATE mState = STATE.IDLE;
    /**
     * The key pair whose ECDH with the gateway's key gives App_K; made in
     * prepareRemoteServiceSession.
     */
    private SKSystemECDH mGatewayKey;
    /**
     * The second key pair, for PC_KE2E; null until connectRemoteDevice, and handleRemoteRequest
     * answers "invalid key" while it is null.
     */
    private SKSystemECDH mE2EKey;
    /**
     * Sent with mE2EKey and mixed into PC_KE2E, so it must stay the same until the PC's request
     * arrives.
     */
    private String mE2ENonce;

    public static RemoteServiceManager getInstance() {
        return instance;
    }

    /**
     * Replaces the session and drops both key pairs and the E2E nonce, so nothing from the
     * previous channel is reused; it does not close a socket.
     */
    public synchronized void init(String channelId) {
        mSession = new RemoteServiceSession(channelId);
        mGatewayKey = null;
        mE2EKey = null;
        mE2ENonce = null;
        mState = STATE.IDLE;
    }

    public STATE getState() {
        return mState;
    }

    /**
     * 32 bytes from SecureRandom, in Base64; the derivations decode them back to the same 32
     * bytes.
     */
    private String newNonce() {
        byte[] nonce = new byte[32];
        mRandom.nextBytes(nonce);
        return SKUtil.bin2b64(nonce);
    }

    public synchronized boolean prepareRemoteServiceSession() {
        if (mSession == null) {
            return false;
        }
        mState = STATE.PREPARE_SESSION;
        mGatewayKey = new SKSystemECDH(SKSystemECDH.EC_SECP256R1);
        String pub = mGatewayKey.getB64MyPublicKeyInfo();
        // A non-zero error code or no public key ends in ERROR, and the session then gets no app
        // key or nonce.
        if (mGatewayKey.getLastErrorCode() != 0 || pub == null) {
            mState = STATE.ERROR;
            return false;
        }
        mSession.setAppPubKey(pub);
        mSession.setAppNonce(newNonce());
        return true;
    }

    /**
     * Expects a prepared session, because it reads the app key and nonce from mSession. If the
     * open fails it ends in ERROR with nothing sent; otherwise the handshake goes out and the
     * gateway's answer arrives later in handleGatewayResponse.
     */
    public synchronized void openSocket(String gatewayUrl) {
        mState = STATE.SOCKET_OPENING;
        if (!mWebSocketAPI.openWebSocket(gatewayUrl)) {
            mState = STATE.ERROR;
            return;
        }
        mState = STATE.SOCKET_OPENED;
        ClientContext cc = Global.getInstance().getClientContext();
        // Without a client context or an action set, NO is sent.
        Constant.REMOTE_SERVICE_ACTION action = cc != null && cc.getRemoteServiceAction() != null
                ? cc.getRemoteServiceAction() : Constant.REMOTE_SERVICE_ACTION.NO;
        mWebSocketAPI.sendConnectSecurity(mSession.getChannelId(), action, mSession.getAppPubKey(), mSession.getAppNonce());
        mState = STATE.GW_CONNECTING;
    }

    /** SHA-256 over the parts, each in order. */
    private static byte[] kdf(byte[]... parts) {
        // Joins the parts in argument order, so swapping the nonces gives a different key. E.g. a
        // 32-byte ECDH hash, a 32-byte app nonce and a 32-byte gateway nonce make 96 bytes that
        // hash to one 32-byte key.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return new SKSystemHash(SKSystemHash.SHA256).doHash(b.toByteArray());
    }

    /**
     * CONNECT_SECURITY answer of the gateway: {pub_key, nonce, session_key}. False when the user
     * declined (the channel then ends) or the answer cannot be used.
     */
    public synchronized boolean handleGatewayResponse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // If ECDH with the gateway key fails, it ends in ERROR before any key is stored.
            if (mGatewayKey.makeECDHWithB64PublicKeyInfo(json.getString("pub_key")) != 0) {
                handleError(STATE.ERROR);
                return false;
            }
            // App_K = SHA-256(ECDH hash, app nonce, gateway nonce), all decoded from Base64.
            byte[] appK = kdf(SKUtil.b642bin(mGatewayKey.getB64HashOfECDH(SKSystemHash.SHA256)),
                    SKUtil.b642bin(mSession.getAppNonce()), SKUtil.b642bin(json.getString("nonce")));
            mSession.setApp_K(appK);
            byte[] pcK = mWebSocketAPI.decryptWithKeyByte(json.getString("session_key"), appK);
            // No result, or fewer than 32 bytes after decryption, ends in ERROR.
            if (pcK == null || pcK.length < 32) {
                handleError(STATE.ERROR);
                return false;
            }
            mSession.setPC_K(pcK);
            mState = STATE.GW_CONNECTED;

            ClientContext cc = Global.getInstance().getClientContext();
            if (cc != null && cc.getRemoteServiceAction() == Constant.REMOTE_SERVICE_ACTION.NO) {
                // Declining was the whole answer: the gateway now tells the PC, the channel ends.
                mState = STATE.COMPLETED;
                // closeSocket then turns COMPLETED into CLOSED, since only ERROR and CANCELED
                // survive it.
                closeSocket();
                return false;
            }
            return true;
        } catch (JSONException | RuntimeException e) {
            LogUtil.e(TAG, "gateway response: " + e);
            handleError(STATE.ERROR);
            return false;
        }
    }

    /**
     * Must follow handleGatewayResponse, because handleRemoteRequest needs this key pair and
     * nonce; calling it again replaces both.
     */
    public synchronized void connectRemoteDevice() {
        mE2EKey = new SKSystemECDH(SKSystemECDH.EC_SECP256R1);
        mE2ENonce = newNonce();
        mState = STATE.REMOTE_CONNECTING;
        mWebSocketAPI.sendConnectMobileToPC(mE2EKey.getB64MyPublicKeyInfo(), mE2ENonce);
    }

    /**
     * REMOTE_AUTH of the PC: under PC_K, {pub_key, nonce, request}; request is under PC_KE2E and
     * holds the sign request ({message, messageDigest}).
     */
    public synchronized void handleRemoteRequest(String data) {
        try {
            // The outer layer is opened with PC_K from the gateway step.
            String outer = mWebSocketAPI.decryptWithKeyString(data, mSession.getPC_K());
            Map<String, Object> map = JsonUtil.getJsonData(outer);
            // A missing entry becomes the text "null" through String.valueOf. With no key pair or
            // a failed ECDH, a -1 sign result is sent first and the channel then ends in ERROR.
            if (mE2EKey == null || mE2EKey.makeECDHWithB64PublicKeyInfo(String.valueOf(map.get("pub_key"))) != 0) {
                responseAuthResult(-1, "invalid key", null, null);
                handleError(STATE.ERROR);
                return;
            }
            // PC_KE2E = SHA-256(ECDH hash, own E2E nonce, the PC's nonce), the same layout as
            // App_K.
            byte[] e2e = kdf(SKUtil.b642bin(mE2EKey.getB64HashOfECDH(SKSystemHash.SHA256)),
                    SKUtil.b642bin(mE2ENonce), SKUtil.b642bin(String.valueOf(map.get("nonce"))));
            mSession.setPC_KE2E(e2e);
            JSONObject request = new JSONObject(mWebSocketAPI.decryptWithKeyString(String.valueOf(map.get("request")), e2e));
            // optString with a null default leaves these null when the request lacks them;
            // mPlainTexts is cleared so only this request's values are set.
            ApplicationBase.mB64PlainText = request.optString("message", null);
            ApplicationBase.mB64MessageDigest = request.optString("messageDigest", null);
            ApplicationBase.mPlainTexts = null;
            mState = STATE.REMOTE_AUTH_RECEIVED;
            // This only acknowledges receipt; the signature follows later through
            // responseAuthResult.
            mWebSocketAPI.sendRemoteAuth(0, "OK");
        } catch (Exception e) {
            LogUtil.e(TAG, "remote request: " + e);
            mWebSocketAPI.sendRemoteAuth(-1, "invalid request");
            handleError(STATE.ERROR);
        }
    }

    /**
     * IDLE, PREPARE_SESSION and SOCKET_OPENING count as not started; COMPLETED, CANCELED, ERROR
     * and CLOSED count as over.
     */
    public boolean isRunning() {
        switch (mState) {
            case SOCKET_OPENED:
            case GW_CONNECTING:
            case GW_CONNECTED:
            case REMOTE_CONNECTING:
            case REMOTE_AUTH_RECEIVED:
            case REMOTE_AUTH_RESULT_SENT:
                return true;
            default:
                return false;
        }
    }

    public boolean isSocketAlive() {
        return mWebSocketAPI.isSocketAlive();
    }

    /**
     * The state records that a result was sent, whatever resultCode is.
     */
    public synchronized void responseAuthResult(int resultCode, String resultMessage, String signature, String certificate) {
        mWebSocketAPI.sendSignResult(resultCode, resultMessage, signature, certificate);
        mState = STATE.REMOTE_AUTH_RESULT_SENT;
    }

    /**
     * Same as above, with the fields taken from an SKResult.
     */
    public synchronized void responseAuthResult(SKResult result) {
        mWebSocketAPI.sendSignResult(result);
        mState = STATE.REMOTE_AUTH_RESULT_SENT;
    }

    /** Ends the session in the given state (ERROR or CANCELED) and closes the socket. */
    public synchronized void handleError(STATE state) {
        mState = state;
        closeSocket();
    }

    /**
     * Closes the socket, then zeroes the three key arrays the session getters return, skipping
     * null ones. ERROR and CANCELED stay, so getState still reports the failure or the cancel; any
     * other state becomes CLOSED.
     */
    public synchronized void closeSocket() {
        mWebSocketAPI.closeWebSocket();
        if (mSession != null) {
            wipe(mSession.getApp_K());
            wipe(mSession.getPC_K());
            wipe(mSession.getPC_KE2E());
        }
        if (mState != STATE.ERROR && mState != STATE.CANCELED) {
            mState = STATE.CLOSED;
        }
    }

    private static void wipe(byte[] b) {
        if (b != null) Arrays.fill(b, (byte) 0);
    }

    /**
     * Hides ActivityMain's shared progress dialog only when one exists and is showing.
     */
    public void dismissDialog() {
        if (ActivityMain.progressDialog != null && ActivityMain.progressDialog.isShowing()) {
            ActivityMain.progressDialog.dismiss();
        }
    }
}
