// Stand-in for the message-scan server (scan.example, POST /msg_analyze.do) in tests: a local HTTP
// server judging URLs against the known-bad domains in stubs/test/bad-domains.txt.
package com.telsarix.msgclient.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Answers the single-URL scan (RT=3) the way the client (MsgScanInterface) reads it: "1|" and one
 * 7-character unit per URL, a 3-digit verdict ("100" dangerous, "000" safe), a type digit and three
 * data characters, with the "rt" header echoed. Any other request type gets "2|10400".
 *
 * The client's URL stays "http://scan.example": the JVM's default ProxySelector sends that host to
 * this server while it runs (close() puts the old selector back). Every scanned URL is recorded.
 */
public final class MsgScanStandInServer implements AutoCloseable {
    public static final String HOST = "scan.example";
    public static final String BASE_URL = "http://" + HOST;

    private final HttpServer server;
    private final ProxySelector previous;
    private final List<String> badDomains = new ArrayList<>();
    public final List<String> scannedUrls = Collections.synchronizedList(new ArrayList<>());

    public MsgScanStandInServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/test/bad-domains.txt"), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) badDomains.add(line.toLowerCase(Locale.ROOT));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/msg_analyze.do", this::handle);
        server.start();
        previous = ProxySelector.getDefault();
        final InetSocketAddress self = new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (HOST.equalsIgnoreCase(uri.getHost())) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, self));
                }
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** True when the URL's host is a listed bad domain or under one. */
    public boolean isBad(String url) {
        String withScheme = url.contains("://") ? url : "http://" + url;
        String host;
        try {
            host = URI.create(withScheme.replace(" ", "%20")).getHost();
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        for (String bad : badDomains) {
            if (host.equals(bad) || host.endsWith("." + bad)) return true;
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String rt = null;
        String md = null;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            if (key.equals("RT")) rt = pair.substring(eq + 1);
            if (key.equals("MD")) md = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        String answer;
        if ("3".equals(rt) && md != null) {
            String url;
            try {
                url = new JSONObject(md).getString("LU");
            } catch (Exception e) {
                url = null;
            }
            if (url == null) {
                answer = "2|10400";
            } else {
                scannedUrls.add(url);
                answer = "1|" + (isBad(url) ? "100" : "000") + "0000";
            }
        } else {
            answer = "2|10400";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        if (rt != null) exchange.getResponseHeaders().add("rt", rt);
        exchange.getResponseHeaders().add("S-Type", "r");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Override
    public void close() {
        ProxySelector.setDefault(previous);
        server.stop(0);
    }
}
