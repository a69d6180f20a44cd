/*
 * Sends one GET or POST request through HttpURLConnection and returns the whole response body as
 * bytes. Configuration lives in mutable fields, set through the constructors or chainable setters,
 * and sendRequest reads them at call time. For HTTPS, trust is limited to the supplied
 * certificates, which each call loads into a fresh in-memory keystore. A failure to read the body
 * becomes an HttpException carrying the status code and any error body. Once headers are applied,
 * a finally block closes the output and disconnects whether or not the exchange succeeds.
 */
package com.talnobex.utils.httpclient;

import com.talnobex.components.thpagent.agent.LogLevel;
import com.talnobex.components.thpagent.agent.Logger;
import com.talnobex.utils.IOUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AndroidHttpClient {
    public enum RequestMethod {
        POST("POST"),
        GET("GET");

        /**
         * Verb string passed to setRequestMethod.
         */
        private String name;

        private RequestMethod(String value) {
            name = value;
        }
    }

    private static final String ENCODING = "UTF-8";
    private List<X509Certificate> httpsCertificates;
    private Logger logger;
    private String request;
    private Map<String, String> requestHeaders;
    private RequestMethod requestMethod;
    /**
     * Used for both the connect and read timeouts.
     */
    private int timeoutInMs = 2000;
    private URL url;

    /**
     * Leaves url, logger and method null, so sendRequest refuses to run until setters supply them.
     */
    public AndroidHttpClient() {}

    /**
     * The two-argument form configures a GET with no body.
     */
    public AndroidHttpClient(URL url, Logger logger) {
        this.url = url;
        this.requestMethod = RequestMethod.GET;
        this.logger = logger;
        this.request = null;
    }


    /**
     * The three-argument form configures a POST; a null request is accepted here but rejected by
     * sendRequest.
     */
    public AndroidHttpClient(URL url, String request, Logger logger) {
        this.url = url;
        this.requestMethod = RequestMethod.POST;
        this.logger = logger;
        this.request = request;
    }

    public byte[] sendRequest() throws IOException, KeyStoreException, KeyManagementException {
        if (url == null || logger == null || requestMethod == null)
            throw new IllegalArgumentException("at least url, logger and request method " +
                    "must be defined before a request can be sent");

        // A GET may have a null body, but a POST may not.
        if (RequestMethod.POST.equals(requestMethod) && request == null)
            throw new IllegalArgumentException("Request method is set to " + RequestMethod.POST +
                    ", but no request was provided");

        HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
        httpConnection.setConnectTimeout(timeoutInMs);
        httpConnection.setReadTimeout(timeoutInMs);

        BufferedOutputStream out = null;
        byte[] response;

        // HTTPS is detected from the connection type that openConnection returns for the URL's
        // scheme, so an https URL without certificates fails before connecting.
        if (httpConnection instanceof HttpsURLConnection) {
            if (httpsCertificates == null)
                throw new IllegalArgumentException("The server returned an HTTPS connection, but no" +
                        "certificates were supplied");

            KeyStore localTrustStore = null;

            try {
                localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream and null password creates an empty keystore held only
                // in memory.
                localTrustStore.load(null, null);
            } catch (CertificateException e) {
                throw new RuntimeException("unable to create in-memory keystore for HTTPS " +
                        "connection: " + e.getMessage(), e);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("unable to create in-memory keystore for HTTPS " +
                        "connection: " + e.getMessage(), e);
            }

            // Each certificate gets a unique alias: cert_0, cert_1 and so on. An empty list leaves
            // the store empty, so no server chain can be trusted.
            for (int i = 0; i < httpsCertificates.size(); i++) {
                localTrustStore.setCertificateEntry("cert_" + i, httpsCertificates.get(i));
            }

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory;

            try {
                trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("unable to instantiate TrustManagerFactory with default " +
                        "algorithm: " + e.getMessage(), e);
            }

            // The resulting trust managers accept only chains anchored in this store, not the
            // platform's default trust anchors.
            trustManagerFactory.init(localTrustStore);

            SSLContext sslContext;

            try {
                sslContext = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("TLS not supported: " + e.getMessage(), e);
            }

            // Null key managers mean no client certificate is presented; null randomness selects
            // the default source.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslContext.getSocketFactory());
        }

        // Headers must be applied before connect, since HttpURLConnection rejects request
        // properties once connected.
        if (requestHeaders != null)
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                httpConnection.setRequestProperty(header.getKey(), header.getValue());
            }

        try {
            byte[] requestBytes = null;
            if (logger.isLoggable(LogLevel.INFO))
                logger.info("Contacting %s", url.toString());

            httpConnection.setRequestMethod(requestMethod.name);

            if (RequestMethod.POST.equals(requestMethod)) {
                // Output must be enabled before connecting for the body to be written.
                httpConnection.setDoOutput(true);

                // Encoded once so the body and its content-length agree in bytes rather than
                // characters, e.g. "é" counts as 2.
                requestBytes = request.getBytes(Charset.forName(ENCODING));

                // The lookup uses the exact key "content-length", so a caller-supplied value is
                // kept only under that spelling.
                if (requestHeaders == null || !requestHeaders.containsKey("content-length")) {
                    if (logger.isLoggable(LogLevel.TRACE))
                        logger.trace("missing content-length header. Adding it with value %d", requestBytes.length);

                    httpConnection.setRequestProperty("content-length",
                            Integer.toString(requestBytes.length));
                }
            }

            httpConnection.connect();

            // The body is written only after connect, using the same bytes measured for
            // content-length.
            if (RequestMethod.POST.equals(requestMethod)) {
                out = new BufferedOutputStream(httpConnection.getOutputStream());
                out.write(requestBytes);
                out.flush();
            }

            // Reading the status completes the exchange, and the code is kept for the error path.
            int httpCode = httpConnection.getResponseCode();

            if (logger.isLoggable(LogLevel.DEBUG))
                logger.debug("Received HTTP response %d", httpCode);

            byte[] errorStream = null;

            try {
                // getInputStream throws for error statuses, so the normal body is read here and
                // the error stream only in the catch.
                response = IOUtils.inputStreamToByteArray(httpConnection.getInputStream());
            } catch (IOException e) {
                // The error stream may be null, in which case the exception carries null content.
                if (httpConnection.getErrorStream() != null)
                    errorStream = IOUtils.inputStreamToByteArray(httpConnection.getErrorStream());

                throw new HttpException("Unable to read response. HTTP code: " + httpCode + " " +
                        "message: " +  e.getMessage(),  httpCode, errorStream);
            }
        } finally {
            // Runs on success and failure alike; response is returned only when the try block
            // completed.
            if (out != null)
                out.close();

            httpConnection.disconnect();
        }

        return response;
    }

    public List<X509Certificate> getHttpsCertificates() {
        return httpsCertificates;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getRequest() {
        return request;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public int getTimeoutInMs() {
        return timeoutInMs;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Setters return this so calls can be chained; the list is stored as given and read on each
     * send.
     */
    public AndroidHttpClient setHttpsCertificates(List<X509Certificate> httpsCertificates) {
        this.httpsCertificates = httpsCertificates;
        return this;
    }

    public AndroidHttpClient setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public AndroidHttpClient setRequest(String request) {
        this.request = request;
        return this;
    }

    public AndroidHttpClient setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
        return this;
    }

    public AndroidHttpClient setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public AndroidHttpClient setTimeoutInMs(int timeoutInMs) {
        this.timeoutInMs = timeoutInMs;
        return this;
    }

    public AndroidHttpClient setUrl(URL url) {
        this.url = url;
        return this;
    }
}
