/*
 * Returns results to a calling client through an Android ResultReceiver, packed into Bundles keyed
 * by requestCode, resultCode and resultMessage. The overloads that take no receiver use the one
 * Global holds. Every overload ends in a branch that logs and drops the result when the receiver
 * is null. OTP values, signature data and SKResult text are encrypted with SKAppE2E before they go
 * into the bundle, while the certificate is sent in plain form. The OTP and signature senders
 * close an activity after sending, so each is the last step of its flow.
 */
package com.dalronia.openpasscore.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.util.LogUtil;

import java.net.URLEncoder;

public class LibraryAPI {
    private static String TAG = LibraryAPI.class.getSimpleName();

    /**
     * The requestCode given here becomes the receiver's result code, and the bundle is passed
     * along untouched.
     */
    public static void send(ResultReceiver resultReceiver, int requestCode, Bundle bundle) {
        if(resultReceiver != null) {
            resultReceiver.send(requestCode, bundle);
            LogUtil.d(TAG, "sent through ResultReceiver");
        }else{
            LogUtil.d(TAG, "ResultReceiver is null");
        }
    }

    public static void send(int requestCode, int resultCode, String resultMessage){
        send(Global.getInstance().getResultReceiver(), requestCode, resultCode, resultMessage);
    }

    /**
     * The requestCode is stored in the bundle and is also used as the receiver's result code, so
     * the client can read it either way.
     */
    public static void send(ResultReceiver resultReceiver, int requestCode, int resultCode, String resultMessage){
        if(resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", requestCode);
            bundle.putInt("resultCode", resultCode);
            bundle.putString("resultMessage", resultMessage);

            // Only when requestCode is 101 does the bundle also carry a fixed string encrypted
            // with SKAppE2E.
            if(101 == requestCode){
                bundle.putByteArray("encryptedPlainText", SKAppE2E.getInstance().encrypt("DalroNia".getBytes()));
            }

            resultReceiver.send(requestCode, bundle);
            LogUtil.d("LibraryAPI", "sent through ResultReceiver");
        }else{
            LogUtil.d("LibraryAPI", "ResultReceiver is null");
        }
    }

    public static void send(int requestCode, Bundle bundle){
        send(Global.getInstance().getResultReceiver(), requestCode, bundle);
    }

    /**
     * otpId must not be null, because calling getBytes on it would throw a NullPointerException
     * before anything is sent. cliPub is optional, and the "otpCliPub" key is left out when it is
     * null.
     */
    public static void sendOtpResult(int requestCode, int resultCode, String resultMessage, String otpId, byte[] otpValue, byte[] cliPub){
        Bundle replyData = new Bundle();
        replyData.putInt("requestCode", requestCode);
        replyData.putInt("resultCode", resultCode);
        replyData.putString("resultMessage", resultMessage);

        //otp 결과는 E2E 로 암호화하여 전달한다.
        replyData.putByteArray("otpId", SKAppE2E.getInstance().encrypt(otpId.getBytes()));
        replyData.putByteArray("otpValue", SKAppE2E.getInstance().encrypt(otpValue));
        if(cliPub != null) replyData.putByteArray("otpCliPub", SKAppE2E.getInstance().encrypt(cliPub));
        send(requestCode, replyData);

        // Runs after the reply has been sent, so the main activity is closed only once the client
        // has its result.
        Global.getInstance().finishActivityMain();
    }

    /**
     * 전자서명
     * @param requestCode 요청코드
     * @param resultCode 에러코드
     * @param resultMessage 결과 메시지
     */
    public static void sendSignResult(int requestCode, int resultCode, String resultMessage, byte[] signDataJson, String derCert, boolean isUseTrustZone){

        // Stays null when signDataJson is null. In that case "signData" is still put into the
        // bundle, holding a null array.
        byte[] encryptedSignData = null;

        if(signDataJson != null)
            encryptedSignData = SKAppE2E.getInstance().encrypt(signDataJson);

        Bundle replyData = new Bundle();
        replyData.putInt("requestCode", requestCode);
        replyData.putInt("resultCode", resultCode);
        replyData.putString("resultMessage", resultMessage);

        //서명 데이터는 E2E 로 암호화하여 전달한다.
        replyData.putByteArray("signData", encryptedSignData);

        //인증서는 암호화하지 않는다.
        replyData.putString("certificateData", derCert);

        //서명 요청 처리에 TrustZone이 사용되었는지 여부
        replyData.putBoolean("useTrustZone", isUseTrustZone);
        send(requestCode, replyData);

        // Unlike the OTP path, this closes the current activity through finishActivity rather than
        // the main one.
        Global.getInstance().finishActivity();
    }

    /**
     * The first argument is passed on as the receiver's result code, even though it is named
     * resultCode.
     */
    public static void send(int resultCode, SKResult skResult){
        send(Global.getInstance().getResultReceiver(), resultCode, skResult);
    }

    public static void send(ResultReceiver resultReceiver, int resultCode, SKResult skResult){
        // 결과를 Base64 + URL 인코딩 후 E2E 로 암호화하여 전송
		try{
            Bundle replyData = new Bundle();
            replyData.putInt("version", skResult.getVersion());

            // The result string's bytes are Base64 encoded, then URL encoded as UTF-8, then
            // encrypted. For example, the Base64 characters '+', '/' and '=' become %2B, %2F and
            // %3D before encryption.
            String result = URLEncoder.encode(SKUtil.bin2b64(skResult.getResult().getBytes()), "UTF-8");
            replyData.putByteArray("result", SKAppE2E.getInstance().encrypt(result.getBytes()));
            send(resultReceiver, resultCode, replyData);
        }catch(Exception e){
            LogUtil.e(TAG, "Cannot return result.\n"+e.toString());
            e.printStackTrace();
        }
    }
}
