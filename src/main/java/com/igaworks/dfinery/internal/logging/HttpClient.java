/*
 * Sends a JSON body by HTTPS POST and returns the response body as one trimmed string, or null on
 * any failure. The post method checks its inputs, opens the connection, sets the timeouts and
 * headers, writes the body, checks the status code and then reads the reply line by line. A
 * finally block closes the connection and both streams on every exit path, including the early
 * returns.
 */
package com.igaworks.dfinery.internal.logging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {
    public String post(String aUrl, String aRequestData, int aTimeoutSecond) {

        // A null or empty URL or body returns null before any connection is opened.
        if (aUrl == null || aUrl.length() == 0) {
            return null;
        }

        if (aRequestData == null || aRequestData.length() == 0) {
            return null;
        }

        StringBuffer result = new StringBuffer();

        HttpURLConnection tmpConn = null;

        BufferedReader in = null;
        OutputStreamWriter out = null;

        try {
            URL url = new URL(aUrl);
            // Because of this cast, a URL whose connection is not HTTPS, such as plain http,
            // throws ClassCastException, and the catch below turns that into null.
            tmpConn = (HttpsURLConnection) url.openConnection();

            if (tmpConn == null) {
                return null;
            }

            // Timeout is given in seconds; 10 seconds when not positive
            if (aTimeoutSecond > 0) {
                // Example: a value of 5 gives 5000 ms for both the read and the connect timeout.
                tmpConn.setReadTimeout(aTimeoutSecond * 1000);
                tmpConn.setConnectTimeout(aTimeoutSecond * 1000);
            } else {
                tmpConn.setReadTimeout(10000);
                tmpConn.setConnectTimeout(10000);
            }

            tmpConn.setUseCaches(false);
            tmpConn.setRequestMethod("POST");
            tmpConn.setDoOutput(true);
            tmpConn.setRequestProperty("ACCEPT_CHARSET", "UTF-8");
            tmpConn.setRequestProperty("Content-Type", "application/json");

            // The body is encoded with the platform default charset.
            out = new OutputStreamWriter(tmpConn.getOutputStream(), Charset.defaultCharset());
            out.write(aRequestData);
            out.flush();
            out.close();

            int responseCode = tmpConn.getResponseCode();
            // Only 2xx codes go on to reading the body; for example, 301 or 404 returns null.
            if (responseCode < 200 || responseCode >= 300) {
                tmpConn.disconnect();
                return null;
            }

            InputStream inner = tmpConn.getInputStream();
            in = new BufferedReader(
                    new InputStreamReader(inner, Charset.defaultCharset()));

            String tmpBuffer = null;

            // readLine drops line terminators, so a reply of several lines comes back joined with
            // no separators.
            while ((tmpBuffer = in.readLine()) != null) {
                result.append(tmpBuffer);
            }

            in.close();

        } catch (Exception e) {
            // Any exception, including timeouts and I/O errors, yields null; the finally block
            // still runs.
            return null;
        } finally {
            // Runs after every return above, so the connection is also released on the non-2xx
            // path, which has already disconnected once.
            if (tmpConn != null) {
                tmpConn.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e1) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }


        }

        // Leading and trailing whitespace is stripped from the joined reply.
        return result.toString().trim();
    }
}
