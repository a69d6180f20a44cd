// Stand-in for the message-scan server (scan.example, POST /msg_analyze.do and /email_analyze.do) in
// tests: a local HTTP server judging URLs against the known-bad domains in stubs/test/bad-domains.txt
// and looking accounts up in the leaked-account list stubs/test/breached-accounts.txt.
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
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

/**
 * Answers the single-URL scan (RT=3) the way the client (MsgScanInterface) reads it: "1|" and one
 * 7-character unit per URL, a 3-digit verdict ("100" dangerous, "000" safe), a type digit and three
 * data characters, with the "rt" header echoed. The whole-message scan (RT=8, MD encrypted with the
 * first 32 characters of RN, as the client does) gets one 3-digit verdict for the web addresses in
 * the text. The leak scan (RT=23 on /email_analyze.do, encrypted the same way) gets, as JSON, the
 * listed leaks of the asked account last seen at or after the asked base time. Any other request
 * type gets "2|10400".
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
    private final List<String[]> breaches = new ArrayList<>();
    public final List<String> scannedUrls = Collections.synchronizedList(new ArrayList<>());
    public final List<String> scannedAccounts = Collections.synchronizedList(new ArrayList<>());

    public MsgScanStandInServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/test/bad-domains.txt"), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) badDomains.add(line.toLowerCase(Locale.ROOT));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String line : Files.readAllLines(Paths.get("stubs/test/breached-accounts.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) breaches.add(line.trim().split("\\|"));
        }
        server.createContext("/msg_analyze.do", this::handle);
        server.createContext("/email_analyze.do", this::handle);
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
        String rn = null;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            if (key.equals("RT")) rt = pair.substring(eq + 1);
            if (key.equals("RN")) rn = pair.substring(eq + 1);
            if (key.equals("MD")) md = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        String answer;
        if (("8".equals(rt) || "23".equals(rt)) && md != null && rn != null && rn.length() >= 32) {
            try {
                JSONObject req = new JSONObject(decrypt(md, rn.substring(0, 32)));
                answer = "8".equals(rt) ? "1|" + (hasBadUrl(req.getString("OM")) ? "100" : "000") : leaks(req);
            } catch (Exception e) {
                answer = "2|10400";
            }
        } else if ("3".equals(rt) && md != null) {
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

    private static String decrypt(String md, String key) throws Exception {
        byte[] data = Base64.getDecoder().decode(md.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private boolean hasBadUrl(String text) {
        Matcher m = Pattern.compile("(https?://)?([\\w-]+\\.)+[a-z]{2,}(/\\S*)?", Pattern.CASE_INSENSITIVE).matcher(text);
        boolean bad = false;
        while (m.find()) {
            scannedUrls.add(m.group());
            bad |= isBad(m.group());
        }
        return bad;
    }

    /** The listed leaks (email|password|source|firstSeen|lastSeen) of the asked account since the base time. */
    private String leaks(JSONObject req) throws Exception {
        String email = req.getString("email");
        long since = req.getLong("time");
        scannedAccounts.add(email);
        JSONArray items = new JSONArray();
        for (String[] b : breaches) {
            if (b[0].equalsIgnoreCase(email) && Long.parseLong(b[4]) >= since) {
                items.put(new JSONObject().put("email", b[0]).put("password", b[1]).put("url", b[2])
                        .put("firstSeen", Long.parseLong(b[3])).put("lastSeen", Long.parseLong(b[4])));
            }
        }
        return new JSONObject().put("RS", "1").put("RC", "0")
                .put("MD", new JSONObject().put("total", items.length()).put("items", items)).toString();
    }

    @Override
    public void close() {
        ProxySelector.setDefault(previous);
        server.stop(0);
    }
}
