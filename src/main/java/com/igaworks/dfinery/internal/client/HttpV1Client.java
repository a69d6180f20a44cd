/*
 * Sends requests over HttpURLConnection on a JobExecutor, either once (send, through RequestTask)
 * or with retries (execute and sendWithRetry, through RetryTask). Each task opens a connection
 * with the client's timeouts, sets headers, writes any JSON body, reads status and body into a
 * DefaultResponse, then notifies the optional shared listener before the per-call
 * ResponseListener. RetryTask goes back through sendWithRetry while the server answers
 * unsuccessfully, until maxRetries attempts are used; timeouts and other exceptions end the chain
 * at once with a built response. Each task disconnects its connection when done.
 */
package com.igaworks.dfinery.internal.client;

import android.net.TrafficStats;

import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.common.IoUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.core.callback.NetworkRequestListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.job.Job;
import com.igaworks.dfinery.internal.job.JobExecutor;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.request.BaseRequest;
import com.igaworks.dfinery.internal.response.DefaultResponse;
import com.igaworks.dfinery.internal.throwables.InvalidParameterException;
import com.igaworks.dfinery.internal.throwables.NetworkErrorException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpV1Client extends BaseClient {

    public HttpV1Client(JobScheduler executor, NetworkRequestListener listener) {
        super(executor, listener);
    }

    /**
     * Validates and schedules one attempt, where retries counts the attempts already made. Invalid
     * input and exhausted retries are answered through callback directly on the caller's thread,
     * while a valid attempt runs later on the executor, which must be a JobExecutor for the cast
     * to succeed. A null callback is only logged, so nothing is reported for that call.
     */
    public final void sendWithRetry(Request request, ResponseListener callback, int retries) {
        if (ObjectUtils.isNull(callback)) {
            logger.e("HttpV1Client", "callback is null", false);
            return;
        }
        if (ObjectUtils.isNull(request)) {
            callback.onFinish(request, buildErrorResponse(-1, new NullPointerException(), "request is null", request));
            return;
        }
        if (ObjectUtils.isEmpty(request.getUrl())) {
            callback.onFinish(request, buildErrorResponse(-1, new InvalidParameterException(), "url is null or empty", request));
            return;
        }

        // With defaults: retries 0 posts at once, 1 and 2 wait retryDelay (3 s), and 3 meets
        // maxRetries and returns the error, so three attempts in all.
        long delay = (retries == 0) ? 0 : retryDelay;
        if (retries >= maxRetries) {
            callback.onFinish(request, buildErrorResponse(-1, new NetworkErrorException(), "The request was retried but was not successful.", request));
            return;
        }

        ((JobExecutor) executor).postDelayed(new Job(new RetryTask(request, callback, retries)), delay);
    }

    /**
     * Single attempt with no retry: every server answer, successful or not, reaches callback; uses
     * the same checks as sendWithRetry but always posts without delay.
     */
    public final void send(BaseRequest request, ResponseListener callback) {

        if (ObjectUtils.isNull(callback)) {
            logger.e("HttpV1Client", "callback is null", false);
            return;
        }
        if (ObjectUtils.isNull(request)) {
            callback.onFinish(request, buildErrorResponse(-1, new NullPointerException(), "request is null", request));
            return;
        }
        if (ObjectUtils.isEmpty(request.getUrl())) {
            callback.onFinish(request, buildErrorResponse(-1, new InvalidParameterException(), "url is null or empty", request));
            return;
        }

        ((JobExecutor) executor).post(new Job(new RequestTask(request, callback)));
    }

    /**
     * Entry point for a retried send, starting the attempt count at 0.
     */
    public final void execute(final BaseRequest request, ResponseListener callback) {
        sendWithRetry(request, callback, 0);
    }

    /**
     * Lets RetryTask schedule the next attempt with its increased count.
     */
    public static void retryRequest(HttpV1Client client, Request request, ResponseListener callback, int retries) {
        client.sendWithRetry(request, callback, retries);
    }

    /**
     * Only configures the connection; the network connect happens later, when the body or response
     * is first accessed. The thread's traffic-stats tag is set to its id so Android attributes
     * this thread's socket traffic to that tag.
     */
    public static HttpURLConnection openConnection(HttpV1Client client, Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL(request.getUrl()).openConnection();
        connection.setReadTimeout(client.readTimeout);
        connection.setConnectTimeout(client.connectTimeout);
        connection.setRequestMethod(request.getMethod().name());
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());

        return connection;
    }

    /**
     * Does nothing for a null body or one whose JSON is empty, so such requests send no body;
     * otherwise writes the JSON text as UTF-8 and closes the writers and stream.
     */
    public static void writeBody(HttpV1Client client, HttpURLConnection connection, RequestBody body) throws IOException {
        if (ObjectUtils.isNull(body)) {
            return;
        }

        if (ObjectUtils.isJsonObjectEmpty(body.getJson())) {
            return;
        }

        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Chunk length 0 picks the default chunk size, so the body streams without a
        // Content-Length. Set only when a body is written: a streaming GET without output fails
        // on the JVM's HttpURLConnection.
        connection.setChunkedStreamingMode(0);

        OutputStream outputStream = connection.getOutputStream();

        OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        BufferedWriter bufferedWriter = new BufferedWriter(writer);
        bufferedWriter.write(body.toJsonString());
        bufferedWriter.flush();

        IoUtils.close(bufferedWriter);
        IoUtils.close(writer);
        IoUtils.close(outputStream);
    }

    /**
     * Reads the body from the input stream, or from the error stream when the server answers with
     * an error status. An exception while reading the status code is passed on to the caller.
     */
    public static DefaultResponse readResponse(Request request, HttpV1Client client, HttpURLConnection connection) throws IOException {

        InputStream inputStream = null;

        // getInputStream throws for HTTP error statuses (400 and above), which is how the code
        // falls through to the error stream.
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            client.logger.d("HttpV1Client", "Failed to get the inputStream for the connection, so use an ErrorStream.", false);
        }

        // If neither stream is available the body stays empty and only the status code is
        // returned.
        if (ObjectUtils.isNull(inputStream)) {
            try {
                inputStream = connection.getErrorStream();
            } catch (Exception e) {
                client.logger.d("HttpV1Client", "Failed to get the errorStream for the connection", false);
            }
        }

        StringBuilder responseBody = new StringBuilder();

        if (ObjectUtils.isNotNull(inputStream)) {
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                // No charset is given, so bytes are decoded with the platform default.
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String readLine;

                // readLine drops line terminators, so a multi-line body is joined into one string
                // without newlines.
                while ((readLine = bufferedReader.readLine()) != null) {
                    responseBody.append(readLine);
                }
            } finally {
                IoUtils.close(bufferedReader);
                IoUtils.close(inputStreamReader);
                IoUtils.close(inputStream);
            }
        }

        int statusCode = -1;
        try {
            // A failure here is logged and rethrown, so the calling task builds an error response
            // instead.
            statusCode = connection.getResponseCode();
        } catch (Exception e) {
            client.logger.w("HttpV1Client", e, false);
            throw e;
        }

        return new DefaultResponse(statusCode, request.getUrl(), responseBody.toString(), request.getTraceId());
    }

    /**
     * One attempt for send; the body is taken from the request when the task is built, not when it
     * runs.
     */
    public final class RequestTask implements Runnable {
        public final Request request;
        public final RequestBody body;
        public final ResponseListener callback;

        public RequestTask(BaseRequest request, ResponseListener callback) {
            this.request = request;
            this.body = request.getBody();
            this.callback = callback;
        }

        @Override
        public final void run() {

            HttpURLConnection connection = null;
            // Stays -1 unless a response was read, so an exception after that point, such as one
            // from a listener, is reported with the real status.
            int statusCode = -1;

            try {
                connection = openConnection(HttpV1Client.this, request);

                // Headers must be set before writeBody, because getOutputStream connects and
                // request properties can no longer be changed after that.
                if (!ObjectUtils.isMapEmpty(request.getHeaders())) {

                    for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                writeBody(HttpV1Client.this, connection, body);

                logger.d("HttpV1Client", request.toString(), false);

                DefaultResponse response = readResponse(request, HttpV1Client.this, connection);
                statusCode = response.getStatusCode();

                logger.d("HttpV1Client", response.toDebugString(request), false);

                // The shared listener is told before the per-call callback, in every branch.
                if (ObjectUtils.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }

                callback.onFinish(request, response);

            } catch (SocketTimeoutException e) {

                // Timeouts get their own response, status 200 or -1 as buildTimeoutResponse
                // decides; this catch must come before the general Exception catch to be reached.
                DefaultResponse response = buildTimeoutResponse(e, request);
                logger.w("HttpV1Client", response.toString(), false);
                if (ObjectUtils.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }

                callback.onFinish(request, response);
            } catch (Exception e) {
                // statusCode is -1 when the failure came before the response was read.
                DefaultResponse response = buildErrorResponse(statusCode, e, null, request);
                logger.w("HttpV1Client", response.toString(), false);
                if (ObjectUtils.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }

                callback.onFinish(request, response);
            } finally {
                // connection is null when openConnection itself failed.
                if (ObjectUtils.isNotNull(connection)) {
                    connection.disconnect();
                }
            }


        }
    }

    /**
     * One attempt in a retry chain; retryCount is the number of attempts made before this one.
     */
    public final class RetryTask implements Runnable {
        public final Request request;
        public final RequestBody body;
        public final ResponseListener callback;
        public int retryCount;

        public RetryTask(Request request, ResponseListener callback, int retryCount) {
            this.request = request;
            this.body = request.getBody();
            this.callback = callback;
            this.retryCount = retryCount;
        }

        @Override
        public final void run() {
            HttpURLConnection connection = null;
            int statusCode = -1;
            try {
                connection = openConnection(HttpV1Client.this, request);

                if (!ObjectUtils.isMapEmpty(request.getHeaders())) {

                    for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                writeBody(HttpV1Client.this, connection, body);
                logger.d("HttpV1Client", request.toString(), false);

                DefaultResponse response = readResponse(request, HttpV1Client.this, connection);
                statusCode = response.getStatusCode();

                // An unsuccessful answer reaches neither the listener nor callback here;
                // sendWithRetry either schedules the next attempt after retryDelay or, once
                // retryCount + 1 reaches maxRetries, answers callback with an error response in
                // place of the last server response.
                if (!response.isSuccess()) {
                    logger.d("HttpV1Client", response.toRetryString(request, retryCount), false);
                    retryRequest(HttpV1Client.this, request, callback, retryCount + 1);
                    return;
                } else {
                    logger.d("HttpV1Client", response.toDebugString(request), false);
                    if (ObjectUtils.isNotNull(listener)) {
                        listener.onRequestFinished(request, response);
                    }

                    callback.onFinish(request, response);
                }

            } catch (SocketTimeoutException e) {
                // A timeout is reported at once and not retried, unlike an unsuccessful server
                // answer.
                DefaultResponse response = buildTimeoutResponse(e, request);
                logger.w("HttpV1Client", response.toString(), false);
                if (ObjectUtils.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }

                callback.onFinish(request, response);

            } catch (Exception e) {
                // Other failures, such as a failed connect, also end the chain without a retry.
                DefaultResponse response = buildErrorResponse(statusCode, e, null, request);
                logger.w("HttpV1Client", response.toString(), false);
                if (ObjectUtils.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }

                callback.onFinish(request, response);
            } finally {

                if (ObjectUtils.isNotNull(connection)) {
                    connection.disconnect();
                }
            }
        }
    }

}
