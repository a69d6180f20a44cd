// Stand-in for the push- and third-party-agreement endpoints of the app's server (RemoteUtil.serverUrl + "/push_agree",
// "/third_agree", *.example) in tests.
package com.telsarix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local HTTP server that accepts POST /push_agree, records each JSON body and answers like the
 * push server: status 200 (or {@link #status}), the request's androidId echoed as appId and the agreement time;
 * POST /third_agree (the third-party consent) is recorded in {@link #thirdBodies} and answered the same way. The
 * test points RemoteUtil.serverUrl (the setting the remote config fills) at {@link #url()}.
 */
public final class PushAgreeStandInServer implements AutoCloseable {
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    public final List<String> thirdBodies = new CopyOnWriteArrayList<>();
    public final long agreeTime = 1_700_000_000_000L;
    /** The status the server puts in its answer: 200 accepts, 400/410/411/500 reject. */
    public volatile int status = 200;
    private final HttpServer server;

    public PushAgreeStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        HttpHandler handler = exchange -> {
            String body = read(exchange.getRequestBody());
            (exchange.getRequestURI().getPath().equals("/third_agree") ? thirdBodies : bodies).add(body);
            Matcher m = Pattern.compile("\"androidId\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            String appId = m.find() ? m.group(1) : "";
            byte[] answer = ("{\"appId\":\"" + appId + "\",\"status\":" + status + ",\"uptime\":0,\"msg\":\"ok\",\"agreeTime\":"
                    + agreeTime + ",\"jsonResponse\":\"\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
        server.createContext("/push_agree", handler);
        server.createContext("/third_agree", handler);
        server.start();
    }

    /**
     * A device with the given ANDROID_ID and Google services installed (the push agreement needs both), and a server
     * that RemoteUtil.serverUrl points at.
     */
    public static PushAgreeStandInServer forDevice(Context app, String androidId) throws IOException {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        PushAgreeStandInServer server = new PushAgreeStandInServer();
        com.telsarix.v3mobileplus.utils.RemoteUtil.INSTANCE.setServerUrl(server.url());
        return server;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
