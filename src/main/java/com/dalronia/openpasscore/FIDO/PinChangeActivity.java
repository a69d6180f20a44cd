/*
 * Hosts a local HTML PIN page in a WebView and, when the page sends a new PIN, changes the PIN on
 * every PIN-type FIDO record in the local database. onCreate first reads a DER certificate asset
 * into resBytes, then installs a WebView client that routes page messages by name to changePin,
 * alertCancel or fidoAuthentication. changePin opens a TapInterface session and calls
 * TapInterface.changePIN for each PIN record, passing SHA-256 hashes of the inherited old and new
 * secure data; onDestroy closes that session. The new key is saved to shared preferences only when
 * no record failed. Every outcome is shown in a non-cancelable CustomDialog whose OK button either
 * reloads the page or finishes the activity.
 */
package com.dalronia.openpasscore.FIDO;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zenvotro.cert.ca.KSException;
import com.dalronia.openpass.sksystemcrypto.SKSystemCrypto;
import com.dalronia.openpasscore.FIDO.util.Base64Url;
import com.dalronia.openpasscore.FIDO.util.CustomDialog;
import com.dalronia.openpasscore.FIDO.util.SharedPreferenceUtil;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.TapInterface;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.FidoUser_Data;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.webview.JavaScriptInterface;
import com.dalronia.openpasscore.webview.SKKeypadBridgeFIDO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class PinChangeActivity extends FIDOActivity {

    private final String TAG = "Change_PIN";

    /**
     * Only the dialog most recently created is kept here; each display method overwrites it, and
     * its listeners dismiss whatever instance the field holds when clicked.
     */
    private CustomDialog mCustomDialog = null;


    private String currentNumber;
    private String inputNumber;

    private ProgressBar progress;

    private View.OnClickListener mCancleListener;
    private View.OnClickListener mOkListner;

    //ssl certification
    private InputStream certInputStream = null;
    /**
     * Filled by inputStreamToByteArray; it stays null if the certificate asset cannot be opened.
     */
    byte [] resBytes = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.op_webview_activity);
        Global.getInstance().setActivityContext(this);
        progress = (ProgressBar) findViewById(R.id.progress);

        get_SSL_Cert();


        // Messages from the page are dispatched by name; any name other than the three below is
        // logged and ignored, and clazz must be non-null for equals to work.
        SGAWebViewClient webViewClient = new SGAWebViewClient() {

            @Override
            public void onInterfaceReceived(String clazz, Map<String, String> data) {
                LogUtil.d(TAG, "onInterfaceReceived " + clazz);
                if (clazz.equals("changePin")) {
                    changePin(data);
                }else if (clazz.equals("alertCancel")) {
                    alertCancel();
                }
                else if (clazz.equals("fidoAuthentication")) {
                    fidoAuthentication(data);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished " + url);
                super.onPageFinished(view, url);
            }
        };

        // 웹뷰에 인터페이스 연결
        mWebView = (WebView) findViewById(R.id.web);
        // Remote debugging of the page is switched on only for builds flagged debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.clearHistory();
        mWebView.clearCache(true);
        // The HTML pages reach native code through these two registered names, so renaming either
        // one breaks the scripts that call it.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "AppInterface");
        mWebView.addJavascriptInterface(new SKKeypadBridgeFIDO(), "keypadARD");

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(webViewClient);

        // Native dialogs replace the WebView defaults; returning true marks the JS call as
        // handled, and because the dialogs cannot be cancelled, only a button resolves the
        // JsResult and unblocks the page script.
        mWebView.setWebChromeClient(new WebChromeClient() {
            // alert 처리
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("알림").setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }

            // confirm 처리
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }
        });
        mWebView.loadUrl("file:///android_asset/00000/v0/html/fido_pin_auth_input_pin.html");


        // pin 이 있는지 없는지 체크
        String tempPin = SharedPreferenceUtil.getSharedPreferenceStr(getApplicationContext(),"PIN_IMPORTKEY");
        // A missing PIN_IMPORTKEY preference means no PIN was ever set, so the user gets a dialog
        // whose OK closes the activity; the page still loads behind it.
        if(tempPin==null){
            displayAlertFinal("간편 비밀번호가 설정되어 있지 않습니다.");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the session opened in changePin; it runs even when changePin was never called.
        TapInterface.close();

        LogUtil.d(TAG, "Fido TZ closed session");


    }

    /**
     * Asks the user to confirm leaving: Cancel only dismisses the dialog and keeps the page, OK
     * finishes the activity.
     */
    private void alertCancel() {


        // 취소버튼을 눌렀을 때.
        mCancleListener = new View.OnClickListener() {
            @Override
            public void onClick(View againPwd) {
                mCustomDialog.dismiss();
            }
        };

        // 확인버튼을 눌렀을 때.
        mOkListner = new View.OnClickListener() {
            @Override
            public void onClick(View okPwd) {

                mCustomDialog.dismiss();

                finish();

            }
        };
        // 커스텀 다이얼로그를 생성한다.  context 정보와(자기자신) 버튼 이벤트를 넘겨준다.
        mCustomDialog = new CustomDialog(this, getString(R.string.cancle_fido_reg), mCancleListener, mOkListner);
        // 뒤로가기 버튼 이벤트를 잠근다.
        mCustomDialog.setCancelable(false);
        // 다이얼로그를 보여준다.
        mCustomDialog.show();
    }

    /**
     * Example: with three records, two of type PIN where the second changePIN call fails, the
     * first record is updated in the database, changeFailed becomes true, the preference keeps the
     * old key and the failure dialog ends the activity.
     */
    private void changePin(Map<String, String> data) {
        inputNumber = data.get("totalNumber");

        Base64Url encoder = new Base64Url();
        byte[] message = "".getBytes();

        SKSystemCrypto cenc = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.DER);
        String newPinKey;
        try {
            // The new key is encoded before the session opens, so an encoding failure aborts
            // before any record is touched.
            newPinKey = Base64Url.encode(mSecureDataNew.getData());
        } catch (KSException e) {
            e.printStackTrace();
            displayAlertFinal(getString(R.string.fail_pin));
            return;
        }

        Boolean fidoOpen = TapInterface.open();
        LogUtil.d(TAG, "Fido TA opened session : " + fidoOpen);

        if (!fidoOpen) {
            LogUtil.d(TAG, "FIDO TEST FAIL : OpenSession");
            displayAlertFinal(getString(R.string.fail_pin));
            return;
        }


        List<FidoUser_Data> fidoUserData;
        fidoUserData = DBOpenHelper.getInstance().selectAllFidoData();

        // With no stored records there is nothing to change, so this counts as failure.
        if (fidoUserData.size() > 0) {
            boolean changeFailed = false;
            for (FidoUser_Data userData : fidoUserData) {

                // Records of any other auth type are skipped without marking failure; if none are
                // PIN, the loop changes nothing yet success is still reported and the key is
                // stored.
                if (userData.getAuthtype().equals("PIN")) {
                    String userId = userData.getUserid();
                    String b64KeyId = userData.getB64keyid();

                    try {
                        byte[] keyID = Base64Url.decode(b64KeyId);

                        // A zero result means the change succeeded.
                        int changePinResult = TapInterface.changePIN(keyID, cenc.hash(mSecureDataOld.getData()), cenc.hash(mSecureDataNew.getData()));
                        LogUtil.d(TAG, "CAFido : " + TapInterface.getFidoError());

                        LogUtil.d(TAG, "currentNumber Hash : " + cenc.hash(mSecureDataOld.getData()));
                        LogUtil.d(TAG, "inputNumber Hash : " + cenc.hash(mSecureDataNew.getData()));

                        if (changePinResult != 0) {
                            changeFailed = true;
                            // The loop continues with the remaining records, so a run can leave
                            // some records changed and others not.
                            continue;
                        }

                        // The record is rewritten under the same key id, re-encoded from the
                        // decoded bytes.
                        DBOpenHelper.getInstance().updateFidodata(userId, Base64Url.encode(keyID), "PIN");

                    } catch (IOException e) {
                        e.printStackTrace();
                        changeFailed = true;
                    } catch (KSException e) {
                        e.printStackTrace();
                        changeFailed = true;
                    }
                }
            }

            // The preference is written only after every PIN record succeeded, so on failure it
            // keeps the old key.
            if (changeFailed) {
                displayAlertFinal(getString(R.string.fail_pin));
            } else {
                SharedPreferenceUtil.putSharedPreference(getApplicationContext(), "PIN_IMPORTKEY", newPinKey);
                displayAlertFinal(getString(R.string.change_pin_success));
            }

        } else {
            displayAlertFinal(getString(R.string.fail_pin));
        }


    }

    /**
     * Unlike displayAlertFinal, OK here reloads the current page instead of finishing, which keeps
     * the user in the flow.
     */
    private void displayAlert(String message) {

        // 확인버튼을 눌렀을 때.
        mOkListner = new View.OnClickListener() {
            @Override
            public void onClick(View okPwd) {
                mCustomDialog.dismiss();

                mWebView.reload();

            }
        };


        // 커스텀 다이얼로그를 생성한다.  context 정보와(자기자신) 버튼 이벤트를 넘겨준다.
        mCustomDialog = new CustomDialog(this, message, null, mOkListner);
        // 뒤로가기 버튼 이벤트를 잠근다.
        mCustomDialog.setCancelable(false);
        // 다이얼로그를 보여준다.
        mCustomDialog.show();
    }

    /**
     * OK closes the activity, so this is used for outcomes that end the flow.
     */
    private void displayAlertFinal(String message){

        // 확인버튼을 눌렀을 때.
        mOkListner = new View.OnClickListener() {
            @Override
            public void onClick(View okPwd) {
                mCustomDialog.dismiss();

                finish();

            }
        };


        // 커스텀 다이얼로그를 생성한다.  context 정보와(자기자신) 버튼 이벤트를 넘겨준다.
        mCustomDialog = new CustomDialog(this, message, null, mOkListner);
        // 뒤로가기 버튼 이벤트를 잠근다.
        mCustomDialog.setCancelable(false);
        // 다이얼로그를 보여준다.
        mCustomDialog.show();

    }

    /**
     * The data map is not read; the method shows a dialog and immediately loads the PIN change
     * page, so OK in that dialog reloads the change page.
     */
    private void fidoAuthentication(Map<String, String> data) {
        SKSystemCrypto cenc = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.DER);

        Base64Url encoder = new Base64Url();

        displayAlert("[TEST] PIN 인증 확인 우회");
        FIDOActivity.mWebView.loadUrl("file:///android_asset/00000/single/html/fido_pin_change_input_pin.html");
    }



    // ssl 인증서 가져오기
    private void get_SSL_Cert() {
        AssetManager ass = getResources().getAssets();
        try {
            certInputStream = ass.open("kmCert.der");
            // The return value is discarded; the bytes are kept only in resBytes.
            this.inputStreamToByteArray(certInputStream);

        } catch (IOException e) {
            e.printStackTrace();

        }
    }
    /**
     * The stream is read in 1024-byte chunks until read returns -1; if an IOException occurs,
     * whatever resBytes held before is returned.
     */
    public byte[] inputStreamToByteArray(InputStream is) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];
        try {
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            resBytes = buffer.toByteArray();
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resBytes;
    }
}
