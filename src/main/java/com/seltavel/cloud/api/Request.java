package com.seltavel.cloud.api;

import com.seltavel.cloud.CloudAPIException;
import com.seltavel.cloud.Config;
import com.seltavel.cloud.json.JsonSerializer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * A cloud call: the request's fields are posted as JSON to the configured server; an answer with
 * a non-zero "code" becomes a CloudAPIException, else its fields fill the response type.
 * Both handlers run on the request thread.
 */
public abstract class Request<R> {
    /**
     * Threads are made on demand and reused when idle; the pool is never shut down.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    protected abstract String path();

    protected abstract Class<R> responseType();

    /**
     * Exactly one handler runs, on a pool thread; an exception thrown by completionHandler does
     * not reach errorHandler.
     */
    public void send(Consumer<R> completionHandler, Consumer<Exception> errorHandler) {
        executor.execute(() -> {
            R response;
            try {
                response = execute();
            } catch (Exception exception) {
                errorHandler.accept(exception);
                return;
            }
            completionHandler.accept(response);
        });
    }

    @SuppressWarnings("unchecked")
    public R execute() throws Exception {
        Config config = Config.getInstance();
        URL url = new URL("https", config.serverHost, config.serverPort, path());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(config.serverConnectTimeout);
            connection.setReadTimeout(config.serverSocketTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Protocol-Version", config.protocolVersion);
            JsonSerializer serializer = new JsonSerializer();
            // The subclass's non-static fields form the body; the static executor is skipped, so
            // only the call's fields are sent.
            byte[] body = serializer.toJson(this).toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }
            int status = connection.getResponseCode();
            // Error bodies come from the error stream, which can be null; an empty body then fails
            // to parse as JSON.
            InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (input != null) {
                try (InputStream in = input) {
                    byte[] chunk = new byte[4096];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        buffer.write(chunk, 0, n);
                    }
                }
            }
            JSONObject json = new JSONObject(buffer.toString("UTF-8"));
            // A missing code means success only at HTTP 200; e.g. a 500 or 201 without one throws
            // with that status as its code.
            int code = json.optInt("code", status == 200 ? 0 : status);
            if (code != 0) {
                throw new CloudAPIException(json.optString("message", "Cloud API error " + code), code, json);
            }
            return (R) serializer.fromJson(json, responseType());
        } finally {
            // Runs on both the success and the error path.
            connection.disconnect();
        }
    }
}
