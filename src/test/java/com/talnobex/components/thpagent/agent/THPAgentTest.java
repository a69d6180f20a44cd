/*
 * Drives THPAgent's device-info, install and uninstall flows against StandInKinibiTee and
 * StandInTam. Results come from asynchronous listeners: each test collects them in an
 * AtomicReference and polls with await, idling the main looper. A fresh TEE is created before each
 * test, and the static initialized-TEE state in LifecycleOperationTask is cleared. After a flow
 * the tests read TEE fields such as trustedApps, securityDomains and commandLog, and the requests
 * the TAM received.
 */
package com.talnobex.components.thpagent.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.talnobex.components.thpagent.api.DeviceInfo;
import com.talnobex.components.thpagent.event.EventType;
import com.talnobex.components.thpagent.event.Outcome;
import com.talnobex.standin.StandInKinibiTee;
import com.talnobex.standin.StandInTam;
import com.talnobex.teec4java.values.MobicoreRetCodes;
import com.talnobex.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** THPAgent against the stand-in Kinibi TEE (ShadowTeec) and the stand-in TAM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class THPAgentTest {
    /**
     * 32 hex characters, so 16 bytes once converted. The hex string keys tee.trustedApps, while
     * "ta_" plus it is the name given to the agent.
     */
    private static final String TA = "0123456789abcdef0123456789abcdef";
    private StandInKinibiTee tee;
    private StandInTam tam;

    /**
     * Clearing LifecycleOperationTask's initialized-TEE state along with resetting the TEE keeps
     * one test from running against an earlier test's loaded TEE.
     */
    @Before
    public void newDevice() {
        LifecycleOperationTask.clearInitializedTEE();
        tee = StandInKinibiTee.reset();
    }

    /**
     * Only some tests create or start a TAM, so tam can still be null here.
     */
    @After
    public void stopTam() {
        if (tam != null) tam.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms each time, which gives
     * roughly 10 s at most. Idling runs work posted to the main looper, including listener
     * delivery. A reference still null afterwards fails the test.
     */
    private static void await(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the listener was not called", result.get());
    }

    @Test
    public void getDeviceInfoReportsTheTee() throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        // The listener stores the exception when present and the info otherwise, so one reference
        // shows which path ran. If both are null, the reference stays null and await fails.
        new THPAgent(RuntimeEnvironment.getApplication()).getDeviceInfo(
                (info, e) -> result.set(e != null ? e : info));
        await(result);

        DeviceInfo info = (DeviceInfo) result.get();
        // The device id is expected to be the hex form of the TEE's suid.
        assertEquals(HexUtils.toHexString(tee.suid), info.getDeviceId());
        assertEquals(tee.productId, info.getTrustedOSVersion());
        assertEquals("2.5", info.getTMFImplementationVersion());
        assertEquals(5, info.getTrustedOSAPILevel());
        assertEquals(tee.certificatePath, info.getCertificatePath());
        assertFalse(info.isTUISupported());
        // Fetching device info also installs the SDTA in the TEE as a side effect.
        assertTrue(tee.sdtaInstalled);
    }

    /** The loader's answer is read only after its notification came: a failed wait is a failure. */
    @Test
    public void aFailedWaitForTheLoaderIsReportedAsAnError() throws InterruptedException {
        // The TEE's wait-for-notification now returns a driver error code instead of success.
        tee.waitNotificationResult = MobicoreRetCodes.MC_DRV_ERR_NOTIFICATION.getErrorCode();
        AtomicReference<Object> result = new AtomicReference<>();
        new THPAgent(RuntimeEnvironment.getApplication()).getDeviceInfo(
                (info, e) -> result.set(e != null ? e : info));
        await(result);

        // The message carries the stored value, so a failure shows what came back instead of an
        // exception.
        assertTrue(String.valueOf(result.get()), result.get() instanceof Exception);
    }

    @Test
    public void theStoredTeeChoiceReadsBackAsTheSameClient() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("tee", Context.MODE_PRIVATE);
        Configuration configuration = new Configuration();
        configuration.setTeecChoice(preferences, TEEClients.WHITEBOX_2);
        // A second Configuration reads the same choice, so the choice is kept in the preferences
        // and not in the Configuration object.
        assertEquals(TEEClients.WHITEBOX_2, new Configuration().getTeecChoice(preferences));
    }

    @Test
    public void installRequestInstallsTheTaAndRecordsTheActivation() throws Exception {
        byte[] ta = HexUtils.toByteArray(TA);
        byte[] binary = {1, 2, 3, 4};
        // The version 0x00010002 (65538) given to the TAM must come back unchanged as the
        // outcome's TA version.
        tam = new StandInTam(ta, binary, 0x00010002).start();
        AtomicReference<Outcome> result = new AtomicReference<>();
        new THPAgent(RuntimeEnvironment.getApplication()).setTAManager(tam).setServerBaseUrl(tam.baseUrl())
                .installOrUpdateTA("ta_" + TA, result::set, TEEMode.TEE, false);
        await(result);

        Outcome outcome = result.get();
        assertNull(String.valueOf(outcome.getException()), outcome.getException());
        assertEquals(EventType.SUCCESSFUL, outcome.getEventType());
        assertEquals(TEEClients.TALNOBEX_TEE, outcome.getTeeClient());
        assertEquals(Long.valueOf(0x00010002), outcome.getTaVersion());
        assertArrayEquals(binary, tee.trustedApps.get(TA));
        // After the install the TEE holds exactly two security domains.
        assertEquals(2, tee.securityDomains.size());
        // the device certificate went to the TEE as a PKCS#7 certificate chain
        assertEquals(1, CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(tee.certificateChains.get(0))).size());
        // the activation is recorded after the listener has been called
        for (int i = 0; i < 250 && tam.received.isEmpty(); i++) Thread.sleep(20);
        // Exactly one request must arrive, and it must be a POST to /otav2/log/ followed by the
        // TEE's suid in hex.
        assertTrue(tam.received.toString(), tam.received.size() == 1
                && tam.received.get(0).startsWith("POST /otav2/log/" + HexUtils.toHexString(tee.suid)));
    }

    @Test
    public void theActivationRecordIsTriedOnceMoreForEachServerRetry() throws Exception {
        // The TAM is not started, and the server URL points at a socket that accepts connections
        // but never replies. Only the activation record should go to that URL.
        tam = new StandInTam(HexUtils.toByteArray(TA), new byte[] {1, 2, 3, 4}, 1);
        List<Socket> tries = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port. Try-with-resources closes the socket at the
        // end, which ends the accept loop with an IOException.
        try (ServerSocket server = new ServerSocket(0)) {
            // a server that never answers: every try ends in a read timeout
            new Thread(() -> {
                try {
                    while (true) tries.add(server.accept());
                } catch (IOException e) {
                    // closed at the end of the test
                }
            }).start();
            AtomicReference<Outcome> result = new AtomicReference<>();
            // With a 100 ms timeout and one retry, the activation should open one connection plus
            // one retried connection, two in total.
            new THPAgent(RuntimeEnvironment.getApplication()).setTAManager(tam)
                    .setServerBaseUrl("http://localhost:" + server.getLocalPort() + "/")
                    .setServerTimeout(100).setServerRetries(1)
                    .installOrUpdateTA("ta_" + TA, result::set, TEEMode.TEE, false);
            await(result);
            // The install succeeds even though the activation record never gets an answer.
            assertEquals(EventType.SUCCESSFUL, result.get().getEventType());
            // Waits up to about 5 s for the second connection. The extra one-second sleep gives
            // any further, unexpected try time to arrive before the count is checked.
            for (int i = 0; i < 250 && tries.size() < 2; i++) Thread.sleep(20);
            Thread.sleep(1000);
            // Closing the accepted sockets releases them before the server socket closes.
            for (Socket s : tries) s.close();
        }
        assertEquals(2, tries.size());
    }

    /**
     * Sets no server URL; the uninstall path only needs the TA manager.
     */
    private Outcome uninstall() throws InterruptedException {
        AtomicReference<Outcome> result = new AtomicReference<>();
        new THPAgent(RuntimeEnvironment.getApplication()).setTAManager(tam).uninstallTA("ta_" + TA, result::set);
        await(result);
        return result.get();
    }

    @Test
    public void uninstallRemovesTheTaAndTakesAnAbsentTaAsUninstalled() throws Exception {
        // Seeds the TEE with the TA, so the first uninstall removes a present app.
        tee.trustedApps.put(TA, new byte[] {1});
        tam = new StandInTam(HexUtils.toByteArray(TA), new byte[] {1}, 1);

        assertEquals(EventType.SUCCESSFUL, uninstall().getEventType());
        assertFalse(tee.trustedApps.containsKey(TA));

        // Clears the static TEE state, so the second uninstall runs the TEE setup again while the
        // TA is already gone.
        LifecycleOperationTask.clearInitializedTEE();
        Outcome again = uninstall();
        assertNull(again.getException());
        assertEquals(EventType.SUCCESSFUL, again.getEventType());
        // Both uninstalls reached the TEE as commands. The second is reported as success even
        // though the TA was absent.
        assertEquals(2, tee.commandLog.stream().filter(c -> c.equals("Uninstall TA " + TA)).count());
    }

    private Outcome install() throws InterruptedException {
        AtomicReference<Outcome> result = new AtomicReference<>();
        new THPAgent(RuntimeEnvironment.getApplication()).setTAManager(tam).setServerBaseUrl(tam.baseUrl())
                .installOrUpdateTA("ta_" + TA, result::set, TEEMode.TEE, false);
        await(result);
        return result.get();
    }

    @Test
    public void aSecondInstallInTheSameProcessReusesTheLoadedTee() throws Exception {
        byte[] binary = {1, 2, 3, 4};
        tam = new StandInTam(HexUtils.toByteArray(TA), binary, 1).start();
        assertEquals(EventType.SUCCESSFUL, install().getEventType());
        // Removing the TA forces the second install to install again. Because the TEE state is not
        // cleared, that install runs with the TEE already loaded by the first.
        tee.trustedApps.remove(TA);

        Outcome again = install();
        assertNull(String.valueOf(again.getException()), again.getException());
        assertEquals(EventType.SUCCESSFUL, again.getEventType());
        assertArrayEquals(binary, tee.trustedApps.get(TA));
    }
}
