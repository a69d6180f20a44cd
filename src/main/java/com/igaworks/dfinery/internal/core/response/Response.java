/*
 * Describes a server reply: HTTP status, raw body, and a string result code matched against the
 * constants below.
 */
package com.igaworks.dfinery.internal.core.response;

public interface Response {

    String OK = "20000";
    String INTERNAL_SERVER_ERROR = "50000";
    String INVALID_SERVICE_ID = "40101";
    String INVALID_CLIENT = "40301";
    String KINESIS_SENDER_ERROR = "50101";

    int getStatusCode();

    String getBody();

    String getResultCode();

    String getResultMessage();

    boolean isSuccess();
}
