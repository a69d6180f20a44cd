// Stand-in for the Dfinery CRM servers (*.service.example) in tests: a local HTTPS server (described below).
package com.igaworks.dfinery.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the Dfinery CRM servers (sdkapi-, crm-event- and iam-*.service.example): a local
 * HTTPS endpoint that records every request and answers 200 with a JSON body chosen per path
 * ({"code":200} unless set with respond()).
 *
 * The SDK's URLs stay as they are. The JVM is pointed at this server through its own settings:
 * the default ProxySelector sends those hosts to this server (an HTTP CONNECT proxy that
 * answers the tunnelled TLS itself), and the default HttpsURLConnection socket factory trusts the
 * throw-away certificate made with the JDK's keytool. close() puts both settings back.
 */
public class CrmStandInServer implements AutoCloseable {

    /** One received request. */
    public static final class Recorded {
        public final String method;
        public final String host;
        public final String path;
        public final String body;

        Recorded(String method, String host, String path, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + body;
        }
    }

    public final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> responses = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final SSLContext serverContext;
    private final ProxySelector previousSelector;
    private final SSLSocketFactory previousFactory;
    private final String defaultJson;

    public CrmStandInServer() throws Exception {
        this("{\"code\":200,\"message\":\"ok\"}",
                "sdkapi-prod.service.example", "crm-event-prod.service.example", "iam-prod.service.example");
    }

    /** Serves hosts (a throw-away certificate for them), answering defaultJson where respond() set nothing. */
    protected CrmStandInServer(String defaultJson, String... hosts) throws Exception {
        this.defaultJson = defaultJson;
        final List<String> served = java.util.Arrays.asList(hosts);
        char[] password = "standin".toCharArray();
        File store = File.createTempFile("crm-standin", ".p12");
        store.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "crm", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=" + hosts[0], "-ext", "SAN=dns:" + String.join(",dns:", hosts),
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        serverSocket = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "crm-standin");
        acceptor.setDaemon(true);
        acceptor.start();

        previousSelector = ProxySelector.getDefault();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", serverSocket.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (served.contains(uri.getHost())) {
                    return Collections.singletonList(proxy);
                }
                return previousSelector != null ? previousSelector.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    /** Sets the JSON answered for request paths starting with pathPrefix. */
    public void respond(String pathPrefix, String json) {
        responses.put(pathPrefix, json);
    }

    /** Waits up to timeoutMillis for a request whose path starts with pathPrefix; null if none. */
    public Recorded await(String pathPrefix, long timeoutMillis, Runnable whileWaiting) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (Recorded recorded : requests) {
                if (recorded.path.startsWith(pathPrefix)) {
                    return recorded;
                }
            }
            if (whileWaiting != null) {
                whileWaiting.run();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(previousSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "crm-standin-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = new BufferedInputStream(plain.getInputStream());
            String connect = readLine(in);
            while (!readLine(in).isEmpty()) {
                // proxy request headers are not needed
            }
            String host = connect.split(" ")[1];
            OutputStream out = plain.getOutputStream();
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(plain, plain.getInetAddress().getHostAddress(), plain.getPort(), true)) {
                tls.setUseClientMode(false);
                handleHttp(tls, host.replace(":443", ""));
            }
        } catch (Exception e) {
            // a failed connection shows up on the client side
        }
    }

    private void handleHttp(SSLSocket tls, String host) throws IOException {
        InputStream in = new BufferedInputStream(tls.getInputStream());
        String[] requestLine = readLine(in).split(" ");
        int contentLength = -1;
        boolean chunked = false;
        String header;
        while (!(header = readLine(in)).isEmpty()) {
            String lower = header.toLowerCase();
            if (lower.startsWith("content-length:")) {
                contentLength = Integer.parseInt(header.substring(15).trim());
            } else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
                chunked = true;
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (chunked) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
        } else if (contentLength > 0) {
            body.write(in.readNBytes(contentLength));
        }
        String path = requestLine[1];
        requests.add(new Recorded(requestLine[0], host, path, body.toString(StandardCharsets.UTF_8)));

        String json = defaultJson;
        int matched = -1;
        for (Map.Entry<String, String> entry : responses.entrySet()) {
            if (path.startsWith(entry.getKey()) && entry.getKey().length() > matched) {
                matched = entry.getKey().length();
                json = entry.getValue();
            }
        }
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        OutputStream out = tls.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + payload.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(payload);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
