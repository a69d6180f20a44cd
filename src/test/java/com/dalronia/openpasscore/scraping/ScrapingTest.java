package com.dalronia.openpasscore.scraping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.OpenPass;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.application.activity.Activity2Way;
import com.dalronia.openpasscore.application.activity.ActivityEntryPoint;
import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.certificate.TotalCertManager;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKParamBuilder;
import com.dalronia.openpasscore.common.SKParameter;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.util.SecureDataKdf;
import com.dalronia.openpasscore.webview.JavaScriptInterface;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.TestCertificate;

import java.time.Duration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Scraping: the certificate manager's page calls AppInterface.scraping with a certificate;
 * after the user check, SKScraper hands the request's job to the eSpider engine (stand-in), which
 * reaches no site, and that job's refusal comes back to the caller's result and the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrapingTest {

    @Test
    public void scrapingJobRunsOnEngineAndItsRefusalReachesTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c0e9b71d24f68");
        TestCertificate t = new TestCertificate("scraper()0200", "8001011234567".getBytes(), "pass1234!".toCharArray());
        assertTrue(KSCertificateManager.saveCertAndKey(t.cert, t.encryptedKey, app));

        OpenPass.getInstance().init(app, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OpenPass.getInstance().startStandAlone(host, OpenPass.REQUEST_CERT_LIST);
        ActivityEntryPoint ep = Robolectric.buildActivity(ActivityEntryPoint.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(ActivityMain.class, shadowOf(ep).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JavaScriptInterface appInterface = (JavaScriptInterface) shadowOf(ActivityMain.mWebView).getJavascriptInterface("AppInterface");
        String dn = "cn=scraper()0200,ou=xUse4Esero,ou=personal4IB,o=yessign,c=kr";

        String jobs = "[{\"module\":{\"country\":\"KR\",\"organization\":\"nhis\",\"code\":\"0001\",\"module\":\"1\"},"
                + "\"loginInfo\":{\"reqCertFile\":\"\",\"reqKeyFile\":\"\",\"reqCertPass\":\"\"}}]";
        ClientContext clientContext = Global.getInstance().getClientContext();
        clientContext.setParameter(new SKParameter(new SKParamBuilder().setRequestCode(181).setData(jobs).build().toString()));
        ActivityMain.mSecureDataOld.setData("pass1234!".getBytes());
        ActivityMain.mSecureDataID.setData("8001011234567".getBytes());
        appInterface.scraping(dn, 11);
        String last = "";
        for (int i = 0; i < 50 && !last.startsWith("javascript:completeScraping("); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            last = String.valueOf(shadowOf(ActivityMain.mWebView).getLastLoadedUrl());
        }
        assertTrue(last, last.startsWith("javascript:completeScraping("));

        SKResult result = clientContext.getResult();
        assertEquals(181, result.getRequestCode());
        assertEquals(0, result.getResultCode());
        JSONObject job = new JSONArray(new String(SKUtil.b642bin(result.getResultData()))).getJSONObject(0);
        assertEquals(String.valueOf(0xF01), job.getString("error"));
        assertEquals("nhis", job.getJSONObject("module").getString("organization"));
    }

    /**
     * A captcha screen the user left with the back key no longer acts on the scraper's events: the
     * run's end (captcha time-out) does not close the screen that is on top by then.
     */
    @Test
    public void closedCaptchaScreenDoesNotCloseTheNextScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Global.getInstance().setApplicationContext(app);
        SKScraper.getInstance().clear();
        Intent captcha = new Intent(app, Activity2Way.class)
                .putExtra("reqJob", "{\"reqSecureNo\":\"https://captcha.example/1.png\"}")
                .putExtra("threadIdx", 0).putExtra("jobIdx", 0);
        ActivityController<Activity2Way> screen = Robolectric.buildActivity(Activity2Way.class, captcha).setup();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        Global.getInstance().setActivityContext(next);
        SKScraper.getInstance().finishCaptcha(1104, "time-out");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(next.isFinishing());
    }

    /** A captcha address with a query of its own reaches the captcha page whole. */
    @Test
    public void captchaAddressWithItsOwnQueryReachesThePageWhole() {
        Application app = RuntimeEnvironment.getApplication();
        Global.getInstance().setApplicationContext(app);
        SKScraper.getInstance().clear();
        String address = "https://captcha.example/img?id=1&t=2";
        Intent captcha = new Intent(app, Activity2Way.class)
                .putExtra("reqJob", "{\"reqSecureNo\":\"" + address + "\"}")
                .putExtra("threadIdx", 0).putExtra("jobIdx", 0);
        Activity2Way screen = Robolectric.buildActivity(Activity2Way.class, captcha).setup().get();

        String page = shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl();
        // read as the page reads it: the value up to the next "&", then decoded
        Matcher m = Pattern.compile("[?&]captchaurl=([^&]*)").matcher(page);
        assertTrue(page, m.find());
        assertEquals(address, Uri.decode(m.group(1)));
    }

    /** A job's paramInfo asks for the identity number too: it is sent encrypted, not as the placeholder. */
    @Test
    public void identityInParamInfoIsFilledFromSsn() throws Exception {
        SecureDataKdf.CryptoParam param = new SecureDataKdf.CryptoParam();
        param.random = "0a1b2c3d4e5f";
        param.salt = "11223344556677889900aabbccddeeff";
        param.iv = "1f0102030405060708090a0b0c0d0e0f";
        SecureDataKdf ssn = new SecureDataKdf(param);
        ssn.setData("8001011234567".getBytes());
        InputAdapter adapter = new InputAdapter();
        adapter.setSsn(ssn, null);

        HashMap<String, HashMap<String, String>> job = adapter.build("{\"paramInfo\":{\"reqIdentity\":\"\"}}");
        assertEquals(SKUtil.bin2hex(ssn.getEncryptedData()), job.get("paramInfo").get("reqIdentity"));
    }

    /** The identity is encrypted under the salt and IV as written, whatever their first byte. */
    @Test
    public void identityIsEncryptedUnderTheGivenSaltAndIv() throws Exception {
        SecureDataKdf.CryptoParam param = new SecureDataKdf.CryptoParam();
        param.random = "0a1b2c3d4e5f";
        param.salt = "00112233445566778899aabbccddeeff";
        param.iv = "8f0102030405060708090a0b0c0d0e0f";
        SecureDataKdf ssn = new SecureDataKdf(param);
        ssn.setData("8001011234567".getBytes());

        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(param.random.toCharArray(),
                HexFormat.of().parseHex(param.salt), SecureDataKdf.KDF_ITERATIONS, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(HexFormat.of().parseHex(param.iv)));
        assertEquals("8001011234567", new String(cipher.doFinal(ssn.getEncryptedData())));
    }

    /** The store's manager is bound to the app of the test that first opens it; each test gets its own. */
    @Before
    @After
    public void newCertStore() {
        TotalCertManager.mgr = null;
    }
}
