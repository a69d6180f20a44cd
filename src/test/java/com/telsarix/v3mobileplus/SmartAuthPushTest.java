package com.telsarix.v3mobileplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import com.telsarix.standin.ShadowSAAuthInterface;
import com.telsarix.usim.interfaces.AuthJOB;
import com.telsarix.v3mobileplus.smartauth.SAService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SmartAuthPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a GCM message broadcast and runs GCMIntentService on what the GCM receiver hands it. */
    private Intent pushAndNextService(String from) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", from).putExtra("TIME", utc.format(new Date())).putExtra("DATA", "request-1");
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent gcm = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, gcm).create().handleIntent();
        return shadowOf(app).getNextStartedService();
    }

    private void register() {
        app.getSharedPreferences("smartauth", Context.MODE_PRIVATE).edit()
                .putInt("reg_state", AuthJOB.REG_OK.getJobId()).commit();
    }

    /** A push auth request from the configured sender on a registered device shows the one-time code. */
    @Test
    public void pushFromSenderShowsAuthCode() {
        register();
        ShadowSAAuthInterface.setSeed("12345678901234567890".getBytes(StandardCharsets.US_ASCII));
        ShadowSAAuthInterface.setClockMillis(59_000L);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        Intent auth = pushAndNextService("YOUR_GCM_SENDER_ID");
        assertEquals(SAService.class.getName(), auth.getComponent().getClassName());
        Robolectric.buildService(SAService.class, auth).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("287082", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }

    /** A message from another sender, or to a device that is not registered, starts nothing. */
    @Test
    public void otherSenderOrUnregisteredDeviceIsDropped() {
        assertNull(pushAndNextService("123456789"));
        register();
        assertNull(pushAndNextService("other-sender"));
        app.getSharedPreferences("smartauth", Context.MODE_PRIVATE).edit().clear().commit();
        assertNull(pushAndNextService("YOUR_GCM_SENDER_ID"));
    }

    /** An added package is recorded with its version. */
    @Test
    public void addedPackageIsRecorded() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.partner";
        info.versionName = "2.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.partner"))
                .setClass(app, PackageReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("added:2.0", app.getSharedPreferences("package_watch", Context.MODE_PRIVATE)
                .getString("com.example.partner", null));
    }
}
