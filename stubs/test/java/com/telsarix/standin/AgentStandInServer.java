// Stand-in for the MA agent's commanding server (the "SA" address, https://agent.example) in tests: a local HTTPS server (described below).
package com.telsarix.standin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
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
 * Stands in for the server that commands the MA agent (its /change_status and /app_status JSON
 * POSTs): it records each request as "path body" and answers the JSON set with respond() for that
 * path ({"PC":0} otherwise).
 *
 * The server's address is data the agent is given (the "SA" value); the test gives
 * https://agent.example, and this server makes itself the JVM's default ProxySelector for that host
 * (an HTTP CONNECT proxy answering the tunnelled TLS itself) and sets the default HttpsURLConnection
 * socket factory to trust its throw-away keytool certificate. close() puts both back.
 */
public final class AgentStandInServer implements AutoCloseable {

    public static final String BASE_URL = "https://agent.example";

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> responses = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final SSLContext serverContext;
    private final ProxySelector previousSelector;
    private final SSLSocketFactory previousFactory;

    public AgentStandInServer() throws Exception {
        char[] password = "standin".toCharArray();
        File store = File.createTempFile("agent-standin", ".p12");
        store.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "agent", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=agent.example", "-ext", "SAN=dns:agent.example", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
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

        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "agent-standin");
        acceptor.setDaemon(true);
        acceptor.start();

        previousSelector = ProxySelector.getDefault();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("agent.example".equals(uri.getHost())) {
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

    /** Sets the JSON answered for requests to path. */
    public void respond(String path, String json) {
        responses.put(path, json);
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
                Thread worker = new Thread(() -> serve(socket), "agent-standin-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket plain = socket) {
            InputStream proxyIn = new BufferedInputStream(plain.getInputStream());
            while (!readLine(proxyIn).isEmpty()) {
                // the CONNECT line and its headers are not needed
            }
            OutputStream proxyOut = plain.getOutputStream();
            proxyOut.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            proxyOut.flush();
            try (SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(plain, plain.getInetAddress().getHostAddress(), plain.getPort(), true)) {
                tls.setUseClientMode(false);
                InputStream in = new BufferedInputStream(tls.getInputStream());
                String path = readLine(in).split(" ")[1];
                int contentLength = 0;
                String header;
                while (!(header = readLine(in)).isEmpty()) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        contentLength = Integer.parseInt(header.substring(15).trim());
                    }
                }
                requests.add(path + " " + new String(in.readNBytes(contentLength), StandardCharsets.UTF_8));
                byte[] payload = responses.getOrDefault(path, "{\"PC\":0}").getBytes(StandardCharsets.UTF_8);
                OutputStream out = tls.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + payload.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(payload);
                out.flush();
            }
        } catch (Exception e) {
            // a failed connection shows up on the client side
        }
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
