/*
 * Sends text messages by HTTP POST to the server URL from RemoteUtil and downloads files by GET,
 * with up to ten attempts per request. The send methods only choose a path from the action type
 * and pass it to postText, which calls postBytes and turns the bytes into a string; downloadToFile
 * relies on downloadBytes in the same way. Each failed attempt records a short reason in
 * lastError. Each POST response passes its baseline header to parseBaselineHeader, which stores
 * the parsed number in baselineVersion; both fields are instance state that each call overwrites.
 */
package com.igaworks.dfinery.internal.banner2;

import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.telsarix.v3mobileplus.utils.RemoteUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class HttpTransport {
    /**
     * -1 until a POST response carries a header with a parseable android= entry; after that it
     * holds the last such value.
     */
    public int baselineVersion = -1;
    /**
     * Set on each failed attempt to "ConnectionTimeout", "Timeout", "Exception" or the status code
     * as text, e.g. "404". It is never cleared on success, so after a successful call it may still
     * hold an earlier attempt's reason.
     */
    public String lastError = "";

    /**
     * Posts to the server URL plus a path chosen by type; e.g. BANNER gives "/banner/replace", and
     * any unlisted type falls back to "/replace". Returns the response body, or "" when every
     * attempt failed.
     */
    public String sendReplace(int type, String message) {
        String url = "/replace";
        if(type == ActionHandler.BANNER)
            url = "/banner/replace";
        else if(type == ActionHandler.ADLAYER)
            url = "/adlayer/replace";
        else if(type == ActionHandler.RECOMMEND)
            url = "/recommend/replace";
        else if(type == ActionHandler.CONTENTS)
            url = "/contents/replace";

        return postText(RemoteUtil.INSTANCE.getServerUrl(), url, message);
    }

    /**
     * Same path choice as sendReplace with the "run" segment, e.g. ADLAYER gives "/adlayer/run".
     */
    public String sendRun(int type, String message) {
        String url = "/run";
        if(type == ActionHandler.BANNER)
            url = "/banner/run";
        else if(type == ActionHandler.ADLAYER)
            url = "/adlayer/run";
        else if(type == ActionHandler.RECOMMEND)
            url = "/recommend/run";
        else if(type == ActionHandler.CONTENTS)
            url = "/contents/run";
        return postText(RemoteUtil.INSTANCE.getServerUrl(), url, message);
    }

    /**
     * Same type-to-path mapping with the "install" segment, falling back to "/install".
     */
    public String sendInstall(int type, String message) {
        String url = "/install";
        if(type == ActionHandler.BANNER)
            url = "/banner/install";
        else if(type == ActionHandler.ADLAYER)
            url = "/adlayer/install";
        else if(type == ActionHandler.RECOMMEND)
            url = "/recommend/install";
        else if(type == ActionHandler.CONTENTS)
            url = "/contents/install";

        return postText(RemoteUtil.INSTANCE.getServerUrl(), url, message);
    }

    /**
     * Same type-to-path mapping with the "click" segment, e.g. CONTENTS gives "/contents/click".
     */
    public String sendClick(int type, String message) {
        String url = "/click";
        if(type == ActionHandler.BANNER)
            url = "/banner/click";
        else if(type == ActionHandler.ADLAYER)
            url = "/adlayer/click";
        else if(type == ActionHandler.RECOMMEND)
            url = "/recommend/click";
        else if(type == ActionHandler.CONTENTS)
            url = "/contents/click";

        return postText(RemoteUtil.INSTANCE.getServerUrl(), url, message);

    }

    /**
     * Unlike the other senders, this also maps VIEWCOUNTER, to "/viewcounter/profile"; other
     * unknown types use "/profile".
     */
    public String sendProfile(int type, String message) {
        String url = "/profile";
        if(type == ActionHandler.BANNER)
            url = "/banner/profile";
        else if(type == ActionHandler.ADLAYER)
            url = "/adlayer/profile";
        else if(type == ActionHandler.RECOMMEND)
            url = "/recommend/profile";
        else if(type == ActionHandler.CONTENTS)
            url = "/contents/profile";
        else if(type == ActionHandler.VIEWCOUNTER)
            url = "/viewcounter/profile";

        return postText(RemoteUtil.INSTANCE.getServerUrl(), url, message);
    }

    /**
     * Same type-to-path mapping with the "pageview" segment, falling back to "/pageview".
     */
    public String sendPageview(int type, String message) {
        String url = "/pageview";
        if(type == ActionHandler.BANNER)
            url = "/banner/pageview";
        else if(type == ActionHandler.ADLAYER)
            url = "/adlayer/pageview";
        else if(type == ActionHandler.RECOMMEND)
            url = "/recommend/pageview";
        else if(type == ActionHandler.CONTENTS)
            url = "/contents/pageview";

        return postText(RemoteUtil.INSTANCE.getServerUrl(), url, message);
    }

    /**
     * Fetches the whole file into memory through downloadBytes before opening the destination, so
     * a failed download never creates or truncates it. Returns true only after write, flush and
     * close all succeed; a null or empty URL, a null download or any write error gives false.
     */
    public boolean downloadToFile(String originUrl, String destinationPath) {
        boolean returnValue = false;

        if(originUrl == null || originUrl.equals(""))
            return returnValue;

        FileOutputStream fos = null;

        byte[] buffer = downloadBytes(originUrl);
        if(buffer != null)
        {
            try
            {
                fos = new FileOutputStream(destinationPath);
                fos.write(buffer, 0, buffer.length);
                fos.flush();
                fos.close();

                returnValue = true;
            }
            catch (Exception e)
            {

            }
            finally
            {
                // Closes the stream when the write threw before the close in the try; after
                // success this second close has no further effect.
                if(fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch(IOException ioe){}
                }
            }
        }

        return returnValue;
    }

    /**
     * GETs the URL with up to ten attempts and returns the body bytes or null. A connection setup
     * failure, a non-200 status or a read error each count as one attempt. A 200 response ends the
     * loop at once, even when the body is then discarded as incomplete.
     */
    public final byte[] downloadBytes(String targetUrl) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        byte[] returnValue = null;

        int trialCount = 0;
        while(trialCount < 10)
        {
            int responseLength = 0;

            try
            {
                // MalformedURLException is an IOException, so a bad URL lands in the outer catch
                // as "Timeout" and is retried up to the limit.
                URL url = new URL(targetUrl);
                HttpURLConnection huc = null;
                try
                {
                    huc = (HttpURLConnection)url.openConnection();
                    huc.setConnectTimeout(5000);
                    huc.setReadTimeout(30000);
                    huc.setRequestMethod("GET");
                    huc.setRequestProperty("Cache-Control", "no-cache");
                    huc.setDoInput(true);
                }
                catch(IOException ioe)
                {
                    lastError = "ConnectionTimeout";
                    trialCount++;
                    // Leaving the outer try this way still runs the finally block below before the
                    // next attempt.
                    continue;
                }

                int responseCode = huc.getResponseCode();
                // This is -1 when the server sends no Content-Length, and in that case the length
                // check below is skipped.
                responseLength = huc.getContentLength();

                if(responseCode == HttpURLConnection.HTTP_OK)
                {
                    is = huc.getInputStream();
                    baos = new ByteArrayOutputStream();

                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] readBuffer = new byte[1024];
                    int bytesRead = 0;
                    while((bytesRead = is.read(readBuffer, 0, 1024)) != -1)
                    {
                        baos.write(readBuffer, 0, bytesRead);
                    }

                    returnValue = baos.toByteArray();

                    // an incomplete body is discarded
                    if(responseLength != -1 && returnValue.length != responseLength)
                    {
                        // E.g. with Content-Length 5000 and 4096 bytes read, null is returned
                        // without a retry, because the return below ends the loop.
                        returnValue = null;
                    }

                    // no further attempts once the body has been read
                    trialCount = 10;

                    is.close();
                    baos.close();
                    return returnValue;
                }
                else
                {
                    //request error
                    lastError = String.valueOf(responseCode);
                    // Any non-200 status, such as 204 or 404, is retried until the attempt limit.
                    trialCount++;
                }

            }
            catch (IOException ioe)
            {
                lastError = "Timeout";
                trialCount++;
            }
            catch (Exception e)
            {
                lastError = "Exception";
                trialCount++;
            }
            finally
            {
                try
                {
                    // Runs after every attempt, including the successful return, so streams left
                    // open by a failed read are closed before the next try.
                    if(is != null)
                        is.close();
                    if(baos != null)
                        baos.close();
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }


        // Reached only after ten failed attempts, when returnValue is still null.
        return returnValue;
    }

    /**
     * POSTs the message as JSON-typed text to baseUrl + pathUrl, encoded in the platform default
     * charset, with up to ten attempts. Returns the body on 200. Returns null when the attempts
     * run out, or when connection setup fails while SAMainActivity.isAlive is false. Unlike
     * downloadBytes, it applies no Content-Length check.
     */
    public final byte[] postBytes(String baseUrl, String pathUrl, String message) {
        HttpURLConnection huc = null;
        OutputStream os = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        byte[] returnValue = null;

        int trialCount = 0;
        while(trialCount < 10)
        {
            try
            {
                // The two parts are joined with no separator, so pathUrl must start with '/', as
                // every path built by the send methods does.
                String targetUrl = baseUrl + pathUrl;

                URL url = new URL(targetUrl);

                try
                {
                    huc = (HttpURLConnection)url.openConnection();
                    huc.setConnectTimeout(5000);
                    huc.setReadTimeout(30000);
                    huc.setRequestMethod("POST");
                    huc.setRequestProperty("Cache-Control", "no-cache");
                    huc.setRequestProperty("Content-Type", "application/json");
                    huc.setRequestProperty("Accept", "application/json");
                    huc.setDoOutput(true);
                    huc.setDoInput(true);

                    // getOutputStream opens the connection, so a refused or timed-out connect
                    // surfaces here in the inner catch.
                    os = huc.getOutputStream();

                    // A null message throws here, and since that is not an IOException, the outer
                    // catch records "Exception" and the attempt is repeated.
                    os.write(message.getBytes(Charset.defaultCharset()));
                    os.flush();
                    os.close();
                }
                catch(IOException ioe)
                {
                    lastError = "ConnectionTimeout";
                    trialCount++;
                    // retries only while the native main is alive
                    if(SAMainActivity.isAlive.get())
                        continue;
                    else
                        return returnValue;
                }

                int responseCode = huc.getResponseCode();
                // Read before the status check, so the baseline is also updated from error
                // responses.
                String baseline = huc.getHeaderField("TelsaRix-Auth-Baseline");
                // A malformed value throws NumberFormatException, which the outer catch counts as
                // a failed attempt even when the status was 200.
                parseBaselineHeader(baseline);

                if(responseCode == HttpURLConnection.HTTP_OK)
                {
                    is = huc.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] readBuffer = new byte[1024];
                    int bytesRead = 0;
                    while((bytesRead = is.read(readBuffer, 0, 1024)) != -1)
                        baos.write(readBuffer, 0, bytesRead);

                    returnValue = baos.toByteArray();
                    trialCount = 10;

                    is.close();
                    baos.close();

                    return returnValue;
                }
                else
                {
                    // E.g. a 500 response sets lastError to "500" and tries again.
                    lastError = String.valueOf(responseCode);
                    trialCount++;
                }
            }
            catch (IOException ioe)
            {
                lastError = "Timeout";
                trialCount++;
            }
            catch(Exception e)
            {
                lastError = "Exception";
                trialCount++;
            }
            finally
            {
                // Closing in finally covers attempts that threw partway through writing or
                // reading.
                if(os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch(IOException ioe){}
                }

                if(is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch(IOException ioe){}
                }

                if(baos != null)
                {
                    try
                    {
                        baos.close();
                    }
                    catch(IOException ioe){}
                }
            }
        }

        // Reached after ten failed attempts, or never when the body was read, so the value here is
        // null.
        return returnValue;
    }

    /**
     * Decodes the postBytes result with the platform default charset; a failed post and an empty
     * 200 body both yield "".
     */
    public final String postText(String baseUrl, String pathUrl, String message) {
        byte[] buffer = postBytes(baseUrl, pathUrl, message);

        if(buffer == null)
            return "";

        return new String(buffer, Charset.defaultCharset());
    }

    /**
     * Finds the first "android=" in a header such as "android=42;ios=7" and stores the integer
     * after it in baselineVersion; a null, empty or android-free header leaves the field
     * unchanged.
     */
    public final void parseBaselineHeader(String headerValue) {
        if(headerValue == null || headerValue.equals(""))
            return;

        // 8 is the length of "android=", which is why the value is read from foundIdx + 8 below.
        int foundIdx = headerValue.indexOf("android=");
        // This is the first ';' after "android=".
        int endIdx = foundIdx > -1 ? headerValue.indexOf(";", foundIdx) : -1;

        if(foundIdx > -1)
        {
            // the value is read from a fixed offset past "android="
            String baselineStr = "";
            // The start is 8 past foundIdx. With "android=42;ios=7" this
            // yields "42", and with "android=42" and no ';' it yields the rest, "42".
            if(endIdx == -1)
                baselineStr = headerValue.substring(foundIdx + 8, headerValue.length());
            else
                baselineStr = headerValue.substring(foundIdx + 8, endIdx);

            // Throws NumberFormatException if the text between the offset and the next ';' is not
            // a plain integer. On a valid value, baselineVersion keeps it until the next response
            // overwrites it.
            baselineVersion = Integer.parseInt(baselineStr);
        }
    }
}
