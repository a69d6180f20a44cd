/*
 * Runs one FIDO authentication as a background task: the request carried in an Intent is decoded,
 * a signed TLV assertion is built with a stored key ID, and a base64url response message is
 * produced. The constructor captures the Intent extras and the start date and time. doInBackground
 * does all the protocol work and leaves only mResultCode and mResponseMsg behind. onPostExecute
 * then maps the code to a final string, passes both to the callback and writes one history row.
 * Codes set here are 0 for success, 1105 for no usable stored key, 1120 for a failed session open,
 * 9001 for general errors and 9002 when signing fails.
 */
package com.dalronia.openpasscore.FIDO.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalronia.openpass.sksystemcrypto.SKSystemCrypto;
import com.dalronia.openpasscore.FIDO.FIDOActivity;
import com.dalronia.openpasscore.FIDO.TLVStructure.utill.TLVAuthAssertion;
import com.dalronia.openpasscore.TapInterface;
import com.dalronia.openpasscore.asynktask.OnAsynkTaskResult;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.FidoUser_Data;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class FidoAuthenticator extends AsyncTask <Void,Void,Void> {
    private static final String TAG = "FIDOAuthner";
    /**
     * Invoked once per run, from onPostExecute, with the result code and final message.
     */
    private final OnAsynkTaskResult mCallback;

    private final String mReqMsg;
    /**
     * Assigned only on the success path and null otherwise, which is why onPostExecute reads it
     * only for code 0.
     */
    private String mResponseMsg;
    /**
     * Starts at -1 so that a run ending before any code is set still reaches onPostExecute as a
     * failure. An empty request array is one such case: it gets the switch's default message, and
     * its history row is marked unsuccessful.
     */
    private int mResultCode = -1;
    private final String mAuthDate;
    private final String mAuthTime;
    private final String mAuthType;
    private final String mAppId;
    private final String mUserID;
    private final String mOperation;
    private final String mRevSessionId;

    /**
     * Each of the six fields is read from the Intent extra with the matching upper-case key, and
     * is null if that extra is absent. Date and time are fixed here, when the task is built, as
     * year.month.day. and 24-hour hours:minutes.
     */
    public FidoAuthenticator(Intent intent, OnAsynkTaskResult callback) {
        this.mAppId         = intent.getStringExtra("APPID");
        this.mReqMsg        = intent.getStringExtra("REQMSG");
        this.mOperation     = intent.getStringExtra("OPERATION");
        this.mUserID        = intent.getStringExtra("USERID");
        this.mRevSessionId  = intent.getStringExtra("SESSIONID");
        this.mAuthType      = intent.getStringExtra("AUTHTYPE");
        this.mAuthDate      = new SimpleDateFormat("yyyy.MM.dd.", Locale.KOREA).format(new Date());
        this.mAuthTime      = new SimpleDateFormat("HH:mm", Locale.KOREA).format(new Date());
        this.mCallback      = callback;

        LogUtil.d(TAG, "appid : " + mAppId);
        LogUtil.d(TAG, "request : " + mReqMsg);
        LogUtil.d(TAG, "operation : " + mOperation);
        LogUtil.d(TAG, "user id : " + mUserID);
        LogUtil.d(TAG, "session : " + mRevSessionId);
        LogUtil.d(TAG, "auth type : " + mAuthType);
    }

    @Override
    public Void doInBackground(Void... params) {
        /*
        1. check request message
        2. set response message
         */
        LogUtil.d(TAG, "Connect request");
        // Spins on the worker thread until Global reports the TA loaded; the flag turning true is
        // the only way out, and the session is opened only after it.
        while(!Global.getInstance().isTaLoaded()) { /* wait for TA loading */}
        // A failed open ends the run with 1120 before the request is parsed.
        if(!TapInterface.open()) {
            LogUtil.d(TAG, "FAIL : OpenSession");
            mResultCode = 1120;
            return null;
        }
        // FIDO Message 생성
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String authnrData  = null;
        String extData  = null;
        byte[]	finalChallenge; //S-PAUTH_FinalChallenge(32)
        byte[]	authnrNonce; //S-PAUTH_AuthnrNonce(32)
        byte[]	aaid;
        byte[]	keyID = null; //S_PAUTH_KeyID(32)
        String  devKey = "";
        String  nonId = "";
        AuthenticationRequest authRequest = null;
        Policy policy;
        OperationHeader header = null;
        String  strChallenge = null;
        FinalChallengeParams  finalChallengeParam = null;
        boolean bResult = false;
        String strB64KeyId = null;
        String strAuthenticatorData = null;
        FacetID id = null;
        TLVAuthAssertion  tlvAuthAssertion = null;

        // request msg를 AuthenticationRequest객체로 변환
        try {
            // mReqMsg is base64url text of UTF-8 JSON holding an array of AuthenticationRequest
            // objects. Only the first element is used, and an empty array returns with mResultCode
            // still -1.
            byte[] decBase = Base64Url.decode(mReqMsg);
            String authRequestMsg = new String(decBase, "UTF-8");
            LogUtil.d(TAG, "authRequestMsg : " + authRequestMsg);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            Vector<AuthenticationRequest> reqMsgs = objectMapper.readValue(authRequestMsg, new TypeReference<Vector<AuthenticationRequest>>() {});
            if (reqMsgs.size() < 1) {
                LogUtil.d(TAG, "not AuthenticationRequest message");
                return null;
            }
            authRequest = reqMsgs.elementAt(0);
            header = authRequest.getHeader();
            strChallenge = authRequest.getChallenge();
            policy = authRequest.getPolicy();
            // extension info.
            Vector<Extension> exts = authRequest.getHeader().getExts();
            LogUtil.d(TAG, "exts : " + exts);

            // get dev key
            devKey = PreferencesUtil.getString("DEV_KEY","");
            // nonid
            nonId = "A" + devKey;

            //compile for transaction confirmation.
            if (mOperation.equals("ssign") || mOperation.equals("auth")) {
                // For ssign and auth the header must carry at least one extension, and the first
                // one's data is the transaction text. A null or empty list throws into the outer
                // catch, giving 9001.
                Extension ex_trans = exts.get(0);
                extData = ex_trans.getData();
            }

            Vector<Vector<MatchCriteria>> acceptedPolicy = policy.getAccepted();
            int accsize = acceptedPolicy.size();
            LogUtil.d(TAG, "accsize : " + accsize);
            for (int i = 0; i < accsize; i++) {
                int policysize = acceptedPolicy.get(i).size();
                for (int j = 0; j < policysize; j++) {
                    MatchCriteria ma = acceptedPolicy.get(i).get(j);
                }
            }

            // make authenticator response data
            LogUtil.d(TAG, "Connect response");
            tlvAuthAssertion = new TLVAuthAssertion();
            // Set PAUTH_AuthenticatorAttestationID
            if (mAuthType.equals("FINGER")) {
                authnrData = "0036#0001";
            }else {
                authnrData = "0036#0101";
            }

            aaid = authnrData.getBytes();
            byte[] authenticatorData;
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // create final challenge
            finalChallengeParam = new FinalChallengeParams();
            id = new FacetID();
            finalChallengeParam.setAppID(header.getAppID());
            finalChallengeParam.setChallenge(strChallenge);
            finalChallengeParam.setFacetID(id.getFacetID(Global.getInstance().getContext(), Binder.getCallingUid()));
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // The mapper uses NON_NULL, so the unset channelBinding is left out and the JSON holds
            // only appID, challenge and facetID.
            String finalChallengeStr = objectMapper.writeValueAsString(finalChallengeParam);
            // Base64 URL 인코딩
            authenticatorData = finalChallengeStr.getBytes("UTF-8");
            strAuthenticatorData = Base64Url.encode(authenticatorData);
            SKSystemCrypto skSystemCrypto = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.DER);
            // What gets hashed is the bytes of the base64url text, not the raw JSON; with SHA-256
            // this gives the 32-byte final challenge.
            finalChallenge = skSystemCrypto.hash(strAuthenticatorData.getBytes());

            // For ssign the nonce is the hash of the transaction text, so the signed assertion
            // depends on that text; every other operation gets random(8). extData is read only on
            // this branch.
            if (mOperation.equals("ssign")) {
                byte[] trans = extData.getBytes();
                authnrNonce = skSystemCrypto.hash(trans);
            } else {
                authnrNonce = skSystemCrypto.random(8);
            }

            tlvAuthAssertion.setsPAuth_AAID(aaid);
            tlvAuthAssertion.setsPAuth_AuthenticationVersion((short) 0x0002);
            tlvAuthAssertion.setsPAuth_AuthenticationMode((byte) 0x01);
            tlvAuthAssertion.setsPAuth_SignatureAlgAndEncoding((short) 0x0001);
            tlvAuthAssertion.setsPAuth_AuthnrNonce(authnrNonce);
            tlvAuthAssertion.setsPAuth_FinalChallenge(finalChallenge);
            tlvAuthAssertion.setsPAuth_TCHash(("0x01").getBytes());

            // DB Read
            List<FidoUser_Data> fuData = DBOpenHelper.getInstance().selectAllFidoData();
            if (fuData.size() == 0) {
                LogUtil.d(TAG, "DB에 저장된 데이터가 없습니다.");
                mResultCode = 1105;
                return null;
            }
            // Every row is scanned, and the last one whose app ID and auth type both match wins,
            // so the choice follows the order selectAllFidoData returns. For example, rows (A,
            // FINGER, k1), (B, FINGER, k2), (A, FINGER, k3) with app A and FINGER give k3. No
            // match ends with 1105.
            for (FidoUser_Data dt : fuData) {
                // APP ID가 같고 인증수단이 같은 데이터 중 가장 나중에 등록 된 b64KeyId값을 저장
                if ((dt.getAppid().equals(mAppId)) && (dt.getAuthtype().equals(mAuthType)))
                    strB64KeyId = dt.getB64keyid();
            }
            if (StringUtil.isNull(strB64KeyId)) {
                LogUtil.d(TAG, "APP ID에 매칭되는 키값을 찾을 수 없습니다.");
                mResultCode = 1105;
                return null;
            }
            keyID = Base64Url.decode(strB64KeyId);
            tlvAuthAssertion.setsPAuth_KeyID(keyID);

            tlvAuthAssertion.setsPAuth_SignCounter(0);
            if (mAuthType.equals("FINGER")) {
                // Fingerprint signing passes the AAID, while the PIN path passes the secret; both
                // decode the stored key ID with Base64URL.
                bResult = tlvAuthAssertion.set_AuthSignature(Base64Url.decode(strB64KeyId), aaid);
            } else {
                // Any exception while reading the PIN from FIDOActivity.mSecureDataOld or signing
                // with it yields 9002 rather than 9001. The finally block zeroes the buffer on
                // every exit, including that early return.
                byte secureData[] = null;
                try {
                    secureData = FIDOActivity.mSecureDataOld.getData();  // password 를 리턴.
                    bResult = tlvAuthAssertion.set_AuthSignature(Base64Url.decode(strB64KeyId), secureData);
                } catch (Exception e) {
                    LogUtil.d(TAG, "PIN이 올바르지 않습니다.");
                    mResultCode = 9002;
                    return null;
                } finally {
                    Util.memFillZero(secureData);
                }
            }

        } catch (Exception e) {
            // Any other failure while building the assertion, whether decoding, JSON, database or
            // crypto, becomes 9001.
            LogUtil.d(TAG, "오류가 발생했습니다.");
            e.printStackTrace();
            mResultCode = 9001;
            return null;
        }

        // Response Message TAG 생성
        try {
            if (bResult) {
                //3. Response Message 생성
                Vector<AuthenticationResponse> respMsgs = objectMapper.readValue(SampleResponseMessage.strAuthenticationResponseMessage, new TypeReference<Vector<AuthenticationResponse>>() {
                });
                // The response is made by parsing a template message and overwriting its fields; a
                // template with anything other than exactly one element ends the run with 9001.
                if (respMsgs.size() != 1) {
                    LogUtil.d(TAG, "responseMessage error.");
                    mResultCode = 9001;
                    return null;
                }
                Vector<Extension> exts = null;
                // Only ssign and auth get the devid and nonid extensions; for other operations
                // exts stays null and is passed to setHeader as null.
                if (mOperation.equals("ssign") || mOperation.equals("auth")) {
                    exts = new Vector<>();
                    Extension ex_devid = new Extension();
                    ex_devid.setId("devid");
                    // DEV_KEY is read again with an empty-string default; nonId was built earlier
                    // as "A" followed by that same preference value.
                    ex_devid.setData(PreferencesUtil.getString("DEV_KEY",""));
                    ex_devid.setFail_if_unknown(false);
                    Extension ex_nonid = new Extension();
                    ex_nonid.setId("nonid");
                    ex_nonid.setData(nonId);
                    ex_nonid.setFail_if_unknown(false);
                    exts.add(ex_devid);
                    exts.add(ex_nonid);

                }
                AuthenticationResponse respMsg = respMsgs.get(0);
                // Protocol version, operation, app ID and server data are copied from the request
                // header, so the response echoes them.
                respMsg.setHeader(authRequest.getHeader().getUpv().getMajor(), authRequest.getHeader().getUpv().getMinor(), authRequest.getHeader().getOp(), authRequest.getHeader().getAppID(), authRequest.getHeader().getServerData(), exts);
                Vector<AuthenticatorRegistrationAssertion>  assertionInfo = new Vector<>();
                AuthenticatorRegistrationAssertion authenticatorRegistrationAssertion = new AuthenticatorRegistrationAssertion();
                // Serializes the TLV assertion, including the signature made above, and
                // base64url-encodes it under scheme UAFV1TLV.
                byte[] tlvAuthRespMsg = tlvAuthAssertion.write();
                String base64Url_tlvAuthRespMsg = Base64Url.encode(tlvAuthRespMsg);
                authenticatorRegistrationAssertion.setAssertion(base64Url_tlvAuthRespMsg);
                authenticatorRegistrationAssertion.setAssertionScheme("UAFV1TLV");
                assertionInfo.add(authenticatorRegistrationAssertion);
                respMsg.setAssertions(assertionInfo);

                finalChallengeParam.setAppID(header.getAppID());
                finalChallengeParam.setChallenge(strChallenge);
                finalChallengeParam.setFacetID(id.getFacetID(Global.getInstance().getContext(), Binder.getCallingUid()));
                // fcParams reuses strAuthenticatorData, the exact text whose hash became the final
                // challenge in the assertion, so both come from identical bytes.
                respMsg.setFcParams(strAuthenticatorData);
                AuthenticationResponseMessage respMsgObj = new AuthenticationResponseMessage();
                respMsgObj.addObject(respMsg);
                // The whole message is UTF-8 encoded and base64url-encoded again; setting 0 just
                // after is the only success path.
                String responseMessageStr = respMsgObj.getFidoMessage();
                // Base64 URL 인코딩
                byte[] response = responseMessageStr.getBytes("UTF-8");
                mResponseMsg = Base64Url.encode(response);
                LogUtil.d(TAG, "strAuthResponseMsg : " + mResponseMsg);
                mResultCode = 0;
                return null;
            }
            else {
                // 인증 실패
                LogUtil.d(TAG, "인증에 실패하였습니다.");
                // Reached when set_AuthSignature returned false.
                mResultCode = 9002;
                return null;
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "오류가 발생했습니다.");
            e.printStackTrace();
            mResultCode = 9001;
            return null;
        }
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The default covers every code without its own case, so 1105, 9002 and the initial -1 all
        // produce the same string as 1120. For example, a PIN-path exception sets 9002, and the
        // callback receives 9002 with "0x0000004".
        String finalMessage = "0x0000004";
        switch(mResultCode) {
            case 0:
                finalMessage = mResponseMsg;
                break;
            case 1120:
                finalMessage = "0x0000004";
                break;
            case 9001:
                finalMessage = "0x0000003";
                break;
        }

        LogUtil.d(TAG, "result: " + mResultCode+" / "+finalMessage);
        // The callback runs before the history write, so a database failure below cannot keep the
        // result from the caller.
        mCallback.onTaskCompleted(mResultCode, finalMessage, null);

        try {
            // The row stores success as mResultCode == 0. A negative row ID is logged only when
            // the run succeeded, and any exception is logged and not rethrown.
            long rowId = DBOpenHelper.getInstance().insertFidoUseHistoryData(mUserID,mAppId,mAuthType,mOperation,mAuthDate,mAuthTime, mResultCode == 0);
            if (mResultCode == 0 && rowId < 0) {
                LogUtil.d(TAG, "Failed to record fido history.");
            }
        }catch(Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "Failed to record fido history.");
        }
    }

    /**
     * These getters expose values fixed in the constructor; the backing fields are final.
     */
    public String getAppId() {
        return mAppId;
    }

    public String getAuthDate() {
        return mAuthDate;
    }

    public String getAuthTime() {
        return mAuthTime;
    }

    public String getOperation() {
        return mOperation;
    }

    public String getUserID() {
        return mUserID;
    }
}
