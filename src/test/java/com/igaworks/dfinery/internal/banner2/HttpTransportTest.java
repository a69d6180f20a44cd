/*
 * Tests HttpTransport against a real JDK HttpServer on the loopback interface. start builds a
 * one-route server that counts requests, drains each request body and answers 200 with a given
 * body, optional header and declared length. It then returns the base URL the transport is pointed
 * at. One test checks that a POST answered with a baseline header is sent only once and that the
 * Android value is stored. The other checks that a chunked download arrives intact.
 */
package com.igaworks.dfinery.internal.banner2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The ad server's transport: one POST a send, and GET downloads of image bodies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpTransportTest {
    private HttpServer server;

    private String start(String header, String value, byte[] body, long length, AtomicInteger requests) throws Exception {
        // Port 0 asks the system for a free port, so tests never collide on a fixed one. The real
        // port is read back for the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            if (header != null) exchange.getResponseHeaders().add(header, value);
            // A positive length sends a Content-Length of that size. Length 0 makes the JDK server
            // use chunked transfer encoding.
            exchange.sendResponseHeaders(200, length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // server stays null if start never ran. stop(0) closes it without waiting for open
        // exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void aPostAnsweredWithABaselineListingAndroidSecondIsSentOnce() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        byte[] body = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
        // The header lists a value per platform. The transport must keep 42 as baselineVersion,
        // and the request count of one shows it sent no second request.
        String base = start("TelsaRix-Auth-Baseline", "ios=7;android=42", body, body.length, requests);
        HttpTransport transport = new HttpTransport();
        assertEquals("{\"code\":200}", transport.postText(base, "/banner/click", "{\"a\":1}"));
        assertEquals(1, requests.get());
        assertEquals(42, transport.baselineVersion);
    }

    @Test
    public void aChunkedDownloadKeepsItsBody() throws Exception {
        byte[] image = new byte[3000];
        // The cast wraps every 256 values, so the 3000 bytes repeat 0 to 255. A dropped, doubled
        // or shifted chunk then breaks the array comparison.
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        // length 0 makes the server send the body chunked, without a Content-Length
        String base = start(null, null, image, 0, new AtomicInteger());
        assertArrayEquals(image, new HttpTransport().downloadBytes(base + "/img.png"));
    }
}
