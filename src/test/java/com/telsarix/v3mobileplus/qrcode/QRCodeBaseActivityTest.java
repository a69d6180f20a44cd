/*
 * Two Robolectric tests: one feeds a real zxing decode of a generated QR image back into
 * QRCodeBaseActivity and waits for the warning fragment, and the other checks the screen that
 * PermissionToastKt.launchToast opens.
 */
package com.telsarix.v3mobileplus.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.igaworks.dfinery.internal.b4.QRWarningFragment;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.Decoder;
import com.telsarix.msgclient.standin.MsgScanStandInServer;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.notificationscan.MsgClientWrapper;
import com.telsarix.v3mobileplus.qrcode.permission.toast.CustomToastActivity;
import com.telsarix.v3mobileplus.qrcode.permission.toast.PermissionToastKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A QR image holding a known-bad address is decoded by zxing's decoder (as the camera screen does),
 * handed back to QRCodeBaseActivity as the scanner's result, checked by the (stand-in) scan server,
 * and the warning screen shows the address.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeBaseActivityTest {

    @Test
    public void badUrlInQrImageShowsWarning() throws Exception {
        String url = "http://login.bad-bank-login.example/verify";
        // Encodes the URL into a 200x200 matrix and renders it row by row (index y*200+x) as ARGB
        // pixels, opaque black for set modules and opaque white otherwise.
        BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200);
        int[] px = new int[200 * 200];
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) px[y * 200 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        com.google.zxing.Result decoded = new Decoder(new MultiFormatReader()).decode(new RGBLuminanceSource(200, 200, px));
        // Checks that the image decodes before any activity is involved, so a failure here is
        // never blamed on the screen.
        assertNotNull(decoded);

        // The camera permission is granted before setup, and the activity is then expected to
        // launch QRCodeScanActivity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (MsgScanStandInServer server = new MsgScanStandInServer()) {
            // The client's server URL is set to the test server, which records each URL it checks
            // in scannedUrls.
            MsgClientWrapper.setServerUrl(MsgScanStandInServer.BASE_URL);
            QRCodeBaseActivity activity = Robolectric.buildActivity(QRCodeBaseActivity.class).setup().get();
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(QRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());

            // resultIntent builds the data Intent the scanner returns, and receiveResult delivers
            // it to the activity with RESULT_OK.
            Intent data = CaptureManager.resultIntent(new BarcodeResult(decoded, null), null);
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, data);

            Fragment shown = null;
            // The check finishes off the main thread, so this polls up to 200 times with 50 ms
            // sleeps, about 10 seconds, looking up layout_fragment_base after each idle.
            for (int i = 0; i < 200 && !(shown instanceof QRWarningFragment); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                shown = activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_base);
                if (!(shown instanceof QRWarningFragment)) Thread.sleep(50);
            }
            assertTrue("warning screen expected, got " + shown, shown instanceof QRWarningFragment);
            assertEquals(url, ((QRWarningFragment) shown).getContents());
            assertEquals(activity.getString(R.string.QR_URL_TTL01), ((QRWarningFragment) shown).getTitle());
            // Exactly one URL check reached the server.
            assertEquals(1, server.scannedUrls.size());
        }
    }

    @Test
    public void settingsGuideToastShowsItsMessage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // With argument 0, the launched toast screen is expected to show MLPT_NTFC_BRMR_DES02.
        PermissionToastKt.launchToast(from, 0);
        Intent launched = shadowOf(from).getNextStartedActivity();
        assertEquals(CustomToastActivity.class.getName(), launched.getComponent().getClassName());

        CustomToastActivity toast = Robolectric.buildActivity(CustomToastActivity.class, launched).setup().get();
        assertEquals(toast.getString(R.string.MLPT_NTFC_BRMR_DES02),
                ((TextView) toast.findViewById(R.id.toastText)).getText().toString());
    }
}
