package com.telsarix.msgclient;

import static org.junit.Assert.assertEquals;

import com.igaworks.dfinery.internal.g2.AppInfo;
import com.telsarix.msgclient.standin.MsgScanStandInServer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The message-scan client asks the (stand-in) scan server about one URL and reads its verdict. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MsgScanInterfaceTest {

    private static UrlScanRequest scan(MsgScanInterface client, String url) throws InterruptedException {
        // runBlocking lets Java call the suspending scanSingleUrl; the lambda hands the coroutine
        // continuation through as the last argument.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> client.scanSingleUrl(url, "Messages", "ko", null, cont));
    }

    @Test
    public void badDomainIsDangerousAndOtherIsSafe() throws Exception {
        // The server is closed by try-with-resources even when an assertion fails.
        try (MsgScanStandInServer server = new MsgScanStandInServer()) {
            MsgScanInterface client = new MsgScanInterface("41001", "0000000000000000000000000000000000000000",
                    new AppInfo("", "1.0", "com.telsarix.v3mobileplus", "1", 0), "com.telsarix.v3mobileplus",
                    MsgScanStandInServer.BASE_URL);

            UrlScanRequest bad = scan(client, "http://login.bad-bank-login.example/verify");
            assertEquals(0, bad.getResult());
            assertEquals(MSGValue.TYPE_DANGER, MSGValue.getResultType(bad.getLastScanResult()));

            UrlScanRequest good = scan(client, "https://www.wikipedia.example/wiki/Seoul");
            assertEquals(MSGValue.TYPE_SAFE, MSGValue.getResultType(good.getLastScanResult()));
            // Both URLs must have reached the server, so neither verdict came from the client
            // alone.
            assertEquals(2, server.scannedUrls.size());
        }
    }

    @Test
    public void unreachableServerGivesClientError() throws Exception {
        MsgScanInterface client = new MsgScanInterface("41001", "0000000000000000000000000000000000000000",
                new AppInfo("", "1.0", "com.telsarix.v3mobileplus", "1", 0), "com.telsarix.v3mobileplus",
                "http://unreachable.invalid");
        UrlScanRequest res = scan(client, "http://free-prize.example/");
        // A result of -1 means the client itself failed, and the error code says why.
        assertEquals(-1, res.getResult());
        assertEquals(10100, res.getErrorCode());
    }
}
