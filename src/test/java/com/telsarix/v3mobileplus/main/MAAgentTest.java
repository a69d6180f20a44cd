/*
 * Robolectric tests run on the manifest's Application, cast to V3MPApplication, whose running
 * flag, session map and string map the agent code reads and writes. The tests send the alarm
 * receivers' broadcasts and run MAIntentService's onHandleIntent directly against
 * AgentStandInServer. They then check the commands sent to V3MPMainService, the session map and
 * the scheduled alarm, and they check MAPolicyManager and the info screen on their own.
 */
package com.telsarix.v3mobileplus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igaworks.dfinery.internal.appstatus.SessionInfo;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.standin.AgentStandInServer;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interoperation.V3MPMainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The legacy MA agent on the manifest's Application (mainwebview.V3MPApplication extends the legacy state holder). */
@RunWith(RobolectricTestRunner.class)
public class MAAgentTest {

    /**
     * Robolectric creates a new Application for each test, so sessions added by one test do not
     * reach the next.
     */
    private final V3MPApplication app = (V3MPApplication) RuntimeEnvironment.getApplication();

    @Test
    public void alarmStartsMainServiceCommandOnlyWhileAgentRuns() {
        // With the running flag unset, the alarm must start no service at all.
        app.sendBroadcast(new Intent(app, TimedOutCheckerAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        app.setRunning(true);
        app.sendBroadcast(new Intent(app, TimedOutCheckerAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(V3MPMainService.class.getName(), started.getComponent().getClassName());
        // While the agent runs, the alarm forwards to V3MPMainService with CMD_MAIN 5. The 0
        // default would show up if the extra were missing.
        assertEquals(5, started.getIntExtra("CMD_MAIN", 0));
    }

    @Test
    public void timeOutCheckRefreshesClientStatusAtServer() throws Exception {
        SessionInfo client = new SessionInfo();
        client.setToken("TK1");
        client.setLicenseKey("LK1");
        client.setInterval("30");
        // The stored address ends in /change_status, yet the request is recorded at /app_status on
        // the same host.
        client.setServerAddress(AgentStandInServer.BASE_URL + "/change_status");
        app.putService("TK1", client);
        try (AgentStandInServer server = new AgentStandInServer()) {
            // The reply carries PC 0 and a new interval TM of 45, which replaces the client's 30,
            // as checked after the block.
            server.respond("/app_status", "{\"PC\":0,\"TM\":\"45\"}");
            // WebTimeOutChecker only queues an MAIntentService task. The test runs onHandleIntent
            // itself because Robolectric does not run started services.
            app.sendBroadcast(new Intent(app, WebTimeOutChecker.class));
            shadowOf(Looper.getMainLooper()).idle();
            Intent task = shadowOf(app).getNextStartedService();
            assertEquals(MAIntentService.class.getName(), task.getComponent().getClassName());
            Robolectric.buildService(MAIntentService.class, task).create().get().onHandleIntent(task);

            // The request carries the token and the interval held before the reply, which is 30.
            assertEquals("POST agent.example/app_status {\"TK\":\"TK1\",\"TM\":\"30\"}", server.requests.get(0).toString());
        }
        assertEquals("45", app.getService("TK1").getInterval());
        // After the refresh, the agent sends V3MPMainService CMD_MAIN 4 with the client's license
        // key and schedules the next alarm.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(V3MPMainService.class.getName(), command.getComponent().getClassName());
        assertEquals(4, command.getIntExtra("CMD_MAIN", 0));
        assertEquals("LK1", command.getStringExtra("DATA_LICENSE"));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void clientRefusedByServerIsDroppedAndStopped() throws Exception {
        SessionInfo client = new SessionInfo();
        client.setToken("TK2");
        client.setLicenseKey("LK2");
        client.setServerAddress(AgentStandInServer.BASE_URL + "/change_status");
        app.putService("TK2", client);
        // The task is run directly with intent_task 1 rather than through a broadcast.
        Intent task = new Intent(app, MAIntentService.class).putExtra("intent_task", 1);
        try (AgentStandInServer server = new AgentStandInServer()) {
            // With PC 1, the client is removed from the map, CMD_MAIN 2 is sent and no alarm is
            // scheduled.
            server.respond("/app_status", "{\"PC\":1}");
            Robolectric.buildService(MAIntentService.class, task).create().get().onHandleIntent(task);
        }
        assertTrue(app.getServiceMap().isEmpty());
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("CMD_MAIN", 0));
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void profileRejectedForMissingSectionLeavesItsRevisionToTheCorrectedOne() throws Exception {
        MAPolicyManager policy = new MAPolicyManager();
        File dat = new File(app.getFilesDir(), "profile.dat");
        // This profile has [INFO] and [REMOTE_APP] but no [REMOTE_WEB], and refreshProfile returns
        // -1 for it. The same revision 2 is then accepted once that section is present, so the
        // rejected file did not use up the revision.
        Files.write(dat.toPath(), "[INFO]\nREVISION=2\n\n[REMOTE_APP]\ncom.bank.app=AV\n".getBytes("UTF-8"));
        assertEquals(-1, policy.refreshProfile(app));

        Files.write(dat.toPath(),
                "[INFO]\nREVISION=2\n\n[REMOTE_APP]\ncom.bank.app=AV\n\n[REMOTE_WEB]\nbank.example=AV\n".getBytes("UTF-8"));
        assertEquals(0, policy.refreshProfile(app));
        assertEquals(2, policy.getProfileRevision());
        assertTrue(policy.isAgentAvailable(1, "com.bank.app"));
    }

    @Test
    public void infoScreenListsConnectedApps() {
        new PreferenceMgr(app).setStringValue("productversion", "3.1");
        // The app's own package, with its string map entry and an icon, makes the single row in
        // the connected-apps list.
        app.getStringMap().put(app.getPackageName(), "Security");
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable());
        V3MPlusInfoActivity screen = Robolectric.buildActivity(V3MPlusInfoActivity.class).setup().get();

        assertEquals(app.getString(R.string.v3mp_info_version_product, "3.1"),
                ((TextView) screen.findViewById(R.id.V3MPInfoProductVersion)).getText().toString());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
