package com.dalronia.openpasscore.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JsResult;
import android.widget.TextView;

import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.FIDO.PinChangeActivity;
import com.dalronia.openpasscore.FIDO.util.Base64Url;
import com.dalronia.openpasscore.FIDO.util.SharedPreferenceUtil;
import com.dalronia.openpasscore.OpenPass;
import com.dalronia.openpasscore.TapInterface;
import com.dalronia.openpasscore.application.ApplicationBase;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.common.SKParamBuilder;
import com.dalronia.openpasscore.common.SKParameter;
import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.webview.HtmlApi;
import com.dalronia.openpasscore.webview.JavaScriptInterface;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.TestCertificate;
import com.zenvotro.cert.ca.SecureData;

import java.lang.reflect.Proxy;
import java.security.Signature;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Certificate manager: the host's stand-alone start (OpenPass) opens ActivityEntryPoint, which
 * opens ActivityMain; a certificate made
 * at run time and imported into the store is listed by AppInterface and signs with the password
 * typed into the protected input; the JDK verifies that signature.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEntryPointTest {

    @Test
    public void standaloneEntryListsImportedCertificateAndSignsWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c0e9b71d24f68");
        TestCertificate t = new TestCertificate("tester()0100", "8001011234567".getBytes(), "pass1234!".toCharArray());
        assertTrue(KSCertificateManager.saveCertAndKey(t.cert, t.encryptedKey, app));

        OpenPass.getInstance().init(app, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OpenPass.getInstance().startStandAlone(host, OpenPass.REQUEST_CERT_LIST);
        Intent entry = shadowOf(host).getNextStartedActivity();
        ActivityEntryPoint ep = Robolectric.buildActivity(ActivityEntryPoint.class, entry).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(ep).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ActivityMain.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        JavaScriptInterface appInterface = (JavaScriptInterface) shadowOf(ActivityMain.mWebView).getJavascriptInterface("AppInterface");
        JSONArray list = new JSONArray(appInterface.getCertList(10));
        assertEquals(1, list.length());
        String dn = list.getJSONObject(0).getString("subjectDn");
        assertEquals("cn=tester()0100,ou=xUse4Esero,ou=personal4IB,o=yessign,c=kr", dn);

        ActivityMain.mSecureDataOld.setData("pass1234!".getBytes());
        ApplicationBase.mB64PlainText = SKUtil.bin2b64("transfer 10000 to 123-456".getBytes());
        appInterface.requestSign(0, 11, 107, dn, "");
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        String last = shadowOf(ActivityMain.mWebView).getLastLoadedUrl();
        assertTrue(last, last.startsWith("javascript:responseSign(0,"));

        // the sign the page asked for, through the same CertManager call, checked with the JDK
        byte[] msg = "transfer 10000 to 123-456".getBytes();
        Vector<byte[]> out = new Vector<>();
        CertManager.authByKnowledgeBase(107, new Vector<>(List.of(msg)), CertManager.getCert(dn), 11,
                new SecureData("pass1234!".getBytes()), null, (c, m, v, o) -> out.addAll(v));
        byte[] cms = out.get(0);
        Signature jdk = Signature.getInstance("SHA256withRSA");
        jdk.initVerify(t.keys.getPublic());
        jdk.update(msg);
        assertTrue(jdk.verify(Arrays.copyOfRange(cms, cms.length - 256, cms.length)));

        // what the app's page asks the SDK (WebBridge getOpenPassAgreementStatus)
        assertTrue(OpenPass.getInstance().getAgreementStatus());

        // P58 data for a DN that is not in the store: the page gets the 1105 fail response
        assertNull(CertManager.getP58("cn=other()0200,ou=xUse4Esero,ou=personal4IB,o=yessign,c=kr"));
        shadowOf(Looper.getMainLooper()).idle();
        last = shadowOf(ActivityMain.mWebView).getLastLoadedUrl();
        assertTrue(last, last.startsWith("javascript:responseSignFail(1105,"));

        // a sign request naming a certificate the store does not hold still gets its input page
        String signPage = HtmlApi.startSignProcess(107, 0, "", "", new SKParameter(new SKParamBuilder()
                .setRequestCode(107).setSubjectDn("cn=nobody()0000,ou=personal4IB,o=yessign,c=kr").build().toString()));
        assertTrue(signPage, signPage.contains("/n_cert_input_password.html?"));

        // a phone link on a device with no dialer: the page keeps it and the app goes on
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(ActivityMain.mWebView).getWebViewClient().shouldOverrideUrlLoading(ActivityMain.mWebView, "tel:15880000"));
    }

    /** In-app signing service: the host's in-app start opens the partner page in ActivityInAppSvc. */
    @Test
    public void inAppServiceStartOpensPartnerPage() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c0e9b71d24f68");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences("com.telsarix.v3mobileplus_preferences", 0).edit().putBoolean("is_initialized", true).commit();
        OpenPass.getInstance().init(app, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OpenPass.getInstance().startStandAlone(host, OpenPass.REQUEST_INAPP_SVC, "https://partner.example/sign");
        ActivityEntryPoint ep = Robolectric.buildActivity(ActivityEntryPoint.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(ep).getNextStartedActivity();
        assertEquals(ActivityInAppSvc.class.getName(), next.getComponent().getClassName());
        ActivityInAppSvc svc = Robolectric.buildActivity(ActivityInAppSvc.class, next).setup().get();
        android.webkit.WebView page = svc.findViewById(com.dalronia.openpasscore.R.id.inapp_webview);
        assertEquals("https://partner.example/sign", shadowOf(page).getLastLoadedUrl());

        // the page's confirm stays open on the back key until the user answers it
        JsResult answer = new JsResult(r -> { });
        shadowOf(page).getWebChromeClient().onJsConfirm(page, "https://partner.example/sign", "continue?", answer);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.onBackPressed();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(answer).wasCancelled());
    }

    /** A PIN change the authenticator refuses (wrong current PIN) is reported as failed, and the kept PIN stays. */
    @Test
    public void pinChangeRefusedByAuthenticatorIsNotShownAsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OpenPass.getInstance().init(app, (TapInterface.Methods) Proxy.newProxyInstance(
                TapInterface.Methods.class.getClassLoader(), new Class<?>[]{TapInterface.Methods.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "open": return true;
                        case "changePIN": case "getFidoError": return -1001;
                        default: return null;
                    }
                }));
        try {
            DBOpenHelper.getInstance().insertFidoData("tester", Base64Url.encode("key-1".getBytes()), "PIN", "https://fido.example");
            SharedPreferenceUtil.putSharedPreference(app, "PIN_IMPORTKEY", "old-pin");
            PinChangeActivity screen = Robolectric.buildActivity(PinChangeActivity.class).setup().get();
            PinChangeActivity.mSecureDataOld.setData("999999".getBytes());
            PinChangeActivity.mSecureDataNew.setData("135790".getBytes());

            // the page's "change" call
            shadowOf(PinChangeActivity.mWebView).getWebViewClient()
                    .shouldOverrideUrlLoading(PinChangeActivity.mWebView, "jscall://changePin?totalNumber=6");
            shadowOf(Looper.getMainLooper()).idle();

            TextView message = ShadowDialog.getLatestDialog().findViewById(com.dalronia.openpasscore.R.id.tvMessage);
            assertEquals(screen.getString(com.dalronia.openpasscore.R.string.fail_pin), message.getText().toString());
            assertEquals("old-pin", SharedPreferenceUtil.getSharedPreferenceStr(app, "PIN_IMPORTKEY"));
        } finally {
            TapInterface.registerApp(null);
        }
    }
}
