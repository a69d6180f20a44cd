package com.talnobex.utils.httpclient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;

/**
 * Sends the client's request, trying again on I/O errors up to the number of retries; an HTTP
 * error status is not retried.
 */
public class HttpFetcher {
    private final AndroidHttpClient client;
    private final int retries;

    public HttpFetcher(AndroidHttpClient client, int retries) {
        this.client = client;
        this.retries = retries;
    }

    public byte[] fetch() throws IOException, KeyStoreException, KeyManagementException {
        int attempt = 0;
        while (true) {
            try {
                return client.sendRequest();
            } catch (HttpException e) {
                // Rethrown at once, so an HTTP error status uses up no retry.
                throw e;
            } catch (IOException e) {
                // With retries = 2 there are at most 3 calls. Zero or a negative value allows
                // exactly one.
                if (attempt >= retries) {
                    throw e;
                }
                attempt++;
            }
        }
    }
}
