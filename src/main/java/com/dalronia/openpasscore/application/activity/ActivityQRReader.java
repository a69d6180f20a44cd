package com.dalronia.openpasscore.application.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalronia.openpasscore.service.browser.UrlSchemeDef;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * QR reader of the stand-alone app (request 302): scans a QR code with the camera; a code holding
 * an OpenPass request link (openpass://webpassm?...) is opened like that link from a web page,
 * through ActivityEntryPoint; anything else is refused.
 */
public class ActivityQRReader extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            new IntentIntegrator(this).setOrientationLocked(false).setBeepEnabled(false).initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult r = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (r == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String contents = r.getContents();
        if (contents == null) {
            finish();
            return;
        }
        Uri uri = Uri.parse(contents);
        if (UrlSchemeDef.SCHEME.equals(uri.getScheme()) && UrlSchemeDef.HOST.equals(uri.getHost())) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri, this, ActivityEntryPoint.class));
            finish();
        } else {
            ToastFactory.showI(this, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_INVALID_REQUEST), this::finish);
        }
    }
}
