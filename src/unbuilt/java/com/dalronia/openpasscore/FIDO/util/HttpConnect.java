/*
 * Sends a string body by HTTP POST and returns the response body as a string, by two independent
 * methods with no shared state. httpPostSend uses the Apache HttpClient; it prints and swallows
 * every failure and returns null for it. httpsPostSend uses HttpsURLConnection and lets I/O and
 * TLS setup errors reach the caller. It checks the server certificate chain against a JKS trust
 * store read from the caller's stream. Both set 5-second connect and read timeouts.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.dalronia.openpasscore.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnect {

    private static final String TAG = "HttpConnect";

    /**
     * A new client is made for each call and shut down in finally whether or not the request
     * succeeded, so none is reused. BasicResponseHandler returns the body for a 2xx status and
     * throws HttpResponseException otherwise. That error, protocol errors and I/O errors are all
     * printed and the method returns null.
     */
    public String httpPostSend(String _url, String strJSON) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(_url);
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        StringEntity se = null;

        try {
            se = new StringEntity(strJSON, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Declares text/json as the accepted reply type; the body itself is the UTF-8 string
        // entity built above.
        post.addHeader("Accept", "text/json");
        post.setEntity(se);
        BasicResponseHandler responseHandler = new BasicResponseHandler();
        String response = null;
        try {
            response = httpClient.execute(post, responseHandler);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return response;
    }

    /**
     * Unlike httpPostSend, failures are not caught here, so the caller must handle the declared
     * exceptions.
     */
    public String httpsPostSend(final String _url, String _message, final InputStream trustStream) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        URL url = new URL(_url);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        connection.setDoOutput(true);
        connection.setDoInput(true);

        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

        // Hostname checking is handed straight to the platform default verifier, so only
        // certificate trust is customized.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        };

        connection.setHostnameVerifier(hostnameVerifier);

        TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }
                // On each call, trustStream is loaded into a JKS keystore, and a
                // TrustManagerFactory of the default algorithm is built from it. The check is then
                // delegated to the first manager it yields, so a chain not anchored in that store
                // fails with CertificateException and aborts the handshake.
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    try {
                        char[] pass = "changeit".toCharArray();

                        KeyStore trustStore = KeyStore.getInstance("JKS");
                        trustStore.load(trustStream, pass);

                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        tmf.init(trustStore);

                        TrustManager tms[] = tmf.getTrustManagers();
                        LogUtil.d(TAG, "tms size : " + tms.length);
                        ((X509TrustManager) tms[0]).checkServerTrusted(certs, authType);
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                        // Keystore, algorithm and stream failures are all wrapped in
                        // CertificateException, so each of them also fails the handshake.
                        throw new CertificateException(e);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        throw new CertificateException(e);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        throw new CertificateException(e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new CertificateException(e);
                    }
                }
            }
        };

        SSLContext sc = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null SecureRandom leaves the
        // default source.
        sc.init(null, trustAllCerts, null);
        connection.setSSLSocketFactory(sc.getSocketFactory());
        connection.connect();

        // The body must be written and the stream closed before getInputStream, which completes
        // the exchange and reads the reply.
        OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream()); // header와 body를 보내는 방법.
        osw.write(_message);
        osw.flush();
        osw.close();

        // getInputStream throws IOException on an error status, and that exception propagates. The
        // body is read to end of stream in chunks of up to 4096 bytes, each decoded as UTF-8 and
        // appended.
        InputStream is = connection.getInputStream();
        StringBuffer message = new StringBuffer();

        byte[] buffer = new byte[4096];
        int length = -1;
        while ((length = is.read(buffer)) != -1) {
            String str = new String(buffer, 0, length, "UTF-8");
            message.append(str);
        }

        is.close();

        return message.toString();
    }
}
