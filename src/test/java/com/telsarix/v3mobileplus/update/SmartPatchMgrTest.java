package com.telsarix.v3mobileplus.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateFileInfo;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.standin.PatchStandInServer;
import com.telsarix.v3mobileplus.main.PatchDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.CRC32;

/** The patch check needs the patch URL that only a passed licence check stores; without it, or with its server out of reach, it reports the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartPatchMgrTest {

    /**
     * Runs one patch check and waits up to 20 s of wall time for a what == 2 message. On timeout
     * it returns null, and the caller's first getter then throws.
     */
    private UpdateResult check(Application app) throws Exception {
        final UpdateResult[] got = new UpdateResult[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 2 carries an UpdateResult; every other message is ignored.
                if (msg.what == 2) got[0] = (UpdateResult) msg.obj;
            }
        };
        // 0 only means the check started; its result arrives later through the handler.
        assertEquals(0, new SmartPatchMgr(app).startPatchFileCheck(handler));
        long end = System.currentTimeMillis() + 20000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    @Test
    public void patchCheckReportsMissingAuthAndUnreachableServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateResult noAuth = check(app);
        // With no patchurl stored, the check fails with type 3 and code 300.
        assertEquals(-1, noAuth.getResult());
        assertEquals(3, noAuth.getErrorType());
        assertEquals(300, noAuth.getErrorCode());

        // With patchurl set but nothing serving that host, the failure code becomes 301.
        new PreferenceMgr(app).setStringValue("patchurl", "http://patch.example/ahnpatch.ui");
        UpdateResult offline = check(app);
        assertEquals(-1, offline.getResult());
        assertEquals(301, offline.getErrorCode());
    }

    /**
     * CRC-32 as eight uppercase, zero-padded hex digits, so 0x1A2B becomes "00001A2B".
     */
    private static String crc(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        return String.format("%08X", c.getValue());
    }

    @Test
    public void foundPatchIsOfferedAndAcceptedPatchInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = "stand-in product package".getBytes("US-ASCII");
        // The PATCH_FILES entry gives the apk's length and CRC, so both must match the bytes
        // served below.
        String ahnUi = "[UPDATE]\nBuildDate=2026.12.14.1\n\n[V3M_PLUS_20_TRANSACTION]\n.INCLUDE=PATCH_FILES\n\n"
                + "[PATCH_FILES]\n.BASE=files\nV3MobilePlus2.0Transaction.apk=" + apk.length
                + ",2026-12-14 10:00,files,V3MobilePlus2.0Transaction.apk,1," + crc(apk) + "\n\n";
        // The trailer CRC covers all text before it, so it is appended last; any edit to ahnUi
        // after this line invalidates it.
        ahnUi += "<AHNEND:" + crc(ahnUi.getBytes("US-ASCII")) + ">";
        try (PatchStandInServer server = new PatchStandInServer()) {
            server.put("/ahnpatch.ui", ("[PatchURL]\n8c=" + PatchStandInServer.BASE_URL + "/patch\n\n").getBytes("US-ASCII"));
            server.put("/patch/ahn.ui", ahnUi.getBytes("US-ASCII"));
            server.put("/patch/files/V3MobilePlus2.0Transaction.apk", apk);
            // The stored patchurl is the entry point. It leads to ahnpatch.ui, which points on to
            // /patch.
            new PreferenceMgr(app).setStringValue("patchurl", PatchStandInServer.BASE_URL + "/ahnpatch.ui");

            UpdateResult found = check(app);
            assertEquals(0, found.getResult());
            assertEquals(0, found.getErrorCode());
            // A successful check starts the offer screen with the found files in PATCHFILELIST.
            Intent offer = shadowOf(app).getNextStartedActivity();
            ArrayList<UpdateFileInfo> files = offer.getParcelableArrayListExtra("PATCHFILELIST");
            assertEquals(1, files.size());

            PatchDialogActivity screen = Robolectric.buildActivity(PatchDialogActivity.class, offer).setup().get();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            long end = System.currentTimeMillis() + 20000;
            while (!screen.isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Once the offer is accepted, the apk is saved under its listed name in filesDir and the
        // build date is stored. An install intent of the package-archive type follows.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "V3MobilePlus2.0Transaction.apk").toPath()));
        assertEquals("2026.12.14.1", new PreferenceMgr(app).getStringValue("patchahnuibuilddate", null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
