// Stand-in for the notice-board (AZ) server (notiboard.example) in tests: a local HTTP server (described below).
package com.telsarix.notiboard.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the notice-board server the AZ client (core.NotiClient, core.AZController) talks
 * to: it answers the client's JSON POSTs with the messages added by the test. Its rules: register
 * answers resultCode registerCode with an AZ id and ID token; setting/enable/user info answer
 * success; msg/count is the number of messages; msg/recent, company/list, contents/list and
 * contents/search read the messages (newest added first); contents/delete removes by message
 * number or by company.
 *
 * The client's address is a setting (core.PrefManager server URL); the test sets it to
 * http://notiboard.example/az, and this server makes itself the JVM's default ProxySelector for
 * *.example hosts, so the requests reach it. close() puts the previous selector back.
 */
public final class NotiboardStandInServer implements AutoCloseable {

    public static final String BASE_URL = "http://notiboard.example/az";

    /** Paths of the requests received, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    /** Bodies of the requests received, in order. */
    public final List<JSONObject> bodies = new CopyOnWriteArrayList<>();

    public volatile String registerCode = "100000000";

    private final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final ProxySelector previousSelector;
    private int nextSeq = 1;

    public NotiboardStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/az/", this::handle);
        server.start();
        final InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
        previousSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost() != null && uri.getHost().endsWith(".example")) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, address));
                }
                return previousSelector == null ? Collections.singletonList(Proxy.NO_PROXY) : previousSelector.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** Adds a message of a company; returns its message number. */
    public synchronized String addMessage(String companyId, String companyName, String text, String time) {
        String seq = String.valueOf(nextSeq++);
        try {
            messages.add(0, new JSONObject().put("iMessageSendSeqno", seq).put("clientComSeqno", companyId)
                    .put("companyName", companyName).put("smartPhoneMessage", text).put("time_upload", time));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return seq;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/az".length());
        JSONObject answer;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            paths.add(path);
            bodies.add(body);
            answer = answer(path, body);
        } catch (JSONException e) {
            answer = null;
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject body) throws JSONException {
        JSONObject ok = new JSONObject().put("resultCode", "100000000");
        List<JSONObject> snapshot;
        synchronized (messages) {
            snapshot = new ArrayList<>(messages);
        }
        switch (path) {
            case "/device/register":
                return new JSONObject().put("resultCode", registerCode).put("azId", "az-" + body.optString("deviceId"))
                        .put("idToken", "token-" + body.optString("deviceId")).put("notiEnabled", "Y");
            case "/device/setting":
            case "/device/enable":
            case "/user/info":
                return ok;
            case "/msg/count":
                return ok.put("count", snapshot.size());
            case "/msg/recent": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < snapshot.size() && i < body.optInt("count"); i++) {
                    JSONObject m = snapshot.get(i);
                    list.put(new JSONObject().put("msgId", m.get("iMessageSendSeqno")).put("msgText", m.get("smartPhoneMessage"))
                            .put("msgTime", m.get("time_upload")).put("companyId", m.get("clientComSeqno"))
                            .put("companyName", m.get("companyName")).put("contentsType", "text"));
                }
                return ok.put("list", list);
            }
            case "/company/list": {
                Map<String, JSONObject> companies = new LinkedHashMap<>();
                for (JSONObject m : snapshot) {
                    JSONObject c = companies.get(m.getString("clientComSeqno"));
                    if (c == null) {
                        c = new JSONObject().put("companyId", m.get("clientComSeqno")).put("companyName", m.get("companyName"))
                                .put("count", 0).put("lastMessage", m.get("smartPhoneMessage")).put("lastTime", m.get("time_upload"));
                        companies.put(m.getString("clientComSeqno"), c);
                    }
                    c.put("count", c.getInt("count") + 1);
                }
                return ok.put("list", new JSONArray(companies.values()));
            }
            case "/contents/list":
            case "/contents/search": {
                JSONArray list = new JSONArray();
                for (JSONObject m : snapshot) {
                    boolean match = path.equals("/contents/list") ? m.getString("clientComSeqno").equals(body.optString("companyId"))
                            : m.getString("smartPhoneMessage").contains(body.optString("query"));
                    if (match) {
                        list.put(m);
                    }
                }
                return ok.put("list", list);
            }
            case "/contents/delete":
                synchronized (messages) {
                    messages.removeIf(m -> m.optString("iMessageSendSeqno").equals(body.optString("iMessageSendSeqno"))
                            || m.optString("clientComSeqno").equals(body.optString("companyId")));
                }
                return ok;
            default:
                return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    @Override
    public void close() {
        ProxySelector.setDefault(previousSelector);
        server.stop(0);
    }
}
