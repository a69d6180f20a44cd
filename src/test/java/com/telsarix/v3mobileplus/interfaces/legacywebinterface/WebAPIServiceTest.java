package com.telsarix.v3mobileplus.interfaces.legacywebinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.crypto.CryptoCipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * A web page asks the app through its local web server (WebAPIService on a loopback port): a
 * request with a bad time value is answered with the error (as JSON, or on /i/ as its image), a
 * START with a key sealed for its time value starts protection for that web customer and a
 * FINISH stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAPIServiceTest {

    /**
     * Sends a GET to the local server and returns the "msg" field of the JSON body.
     */
    private static String msg(int port, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("msg");
        }
    }

    @Test
    public void localServerAnswersWebRequests() throws Exception {
        int port;
        // Port 0 picks a free loopback port. The socket is closed again so the service can listen
        // on that port.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebAPIService.class)
                .putExtra("cmd", 0).putExtra("port", port);
        // cmd 0 with a port starts the server.
        ServiceController<WebAPIService> service = Robolectric.buildService(WebAPIService.class, start).create().startCommand(0, 1);
        try {
            // "today" does not match the time format, so it is refused before CHECK is looked at.
            assertEquals("INVALID_TIMEVALUE", msg(port, "AUTHKEY=1&TIMEVALUE=today&CHECK=START"));
            // The time value is well formed but GO is not a known CHECK.
            assertEquals("INVALID_CHECK", msg(port, "AUTHKEY=1&TIMEVALUE=2026-12-14-09:00&CHECK=GO"));
            // The /i/ prefix answers with the PNG asset for the error instead of JSON.
            HttpURLConnection image = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/i/?AUTHKEY=1&TIMEVALUE=today&CHECK=START").openConnection();
            try (InputStream in = image.getInputStream(); InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(ImageName.INVALID.getFileName())) {
                assertEquals("image/png", image.getContentType());
                assertArrayEquals(asset.readAllBytes(), in.readAllBytes());
            }

            String time = "2026-12-14-09:00";
            // The key is sealed using the time value as the cipher's passphrase; the plaintext is
            // "web:" followed by the customer id.
            byte[] sealed = new CryptoCipher(Cipher.ENCRYPT_MODE, time).process("web:customer-7".getBytes(StandardCharsets.UTF_8));
            // AUTHKEY travels as the decimal of the bytes read as a signed BigInteger. toByteArray
            // gives the shortest two's-complement form, so sealed bytes that start with a
            // redundant sign byte would not come back intact; this guards that.
            assertArrayEquals(sealed, new BigInteger(sealed).toByteArray());
            assertEquals("STARTED", msg(port, "AUTHKEY=" + new BigInteger(sealed) + "&TIMEVALUE=" + time + "&CHECK=START"));
            // The binding is stored under the id after "web:".
            assertNotNull(BindingManager.getInstance().getCacheEntry("customer-7"));
            assertEquals("FINISHED", msg(port, "AUTHKEY=" + new BigInteger(sealed) + "&TIMEVALUE=" + time + "&CHECK=FINISH"));
            assertNull(BindingManager.getInstance().getCacheEntry("customer-7"));
        } finally {
            service.destroy();
            Thread.sleep(1000); // lets the engine start queued by the START settle before the store is reset
            shadowOf(Looper.getMainLooper()).idle();
            BindingManager.getInstance().clearAll(); // the binding store outlives one test
        }
    }
}
