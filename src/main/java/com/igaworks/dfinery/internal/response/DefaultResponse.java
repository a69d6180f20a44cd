/*
 * Wraps one HTTP response by storing the status, URL, body and request id, then reading "code" and
 * "message" from the JSON body before the constructor returns. Endpoint subclasses call this
 * constructor first, then check isSuccess() and parse their own payload from parseBodyJson(), so
 * the result fields must already be set at that point. The three string builders render the same
 * "[RESP] name#requestId" header for logs.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.core.response.Response;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.support.logger.Logger;

import org.json.JSONException;

public class DefaultResponse implements Response {

  public final int statusCode;
  public final String url;
  public final String body;
  public final String requestId;

  /**
   * Taken from the Dfinery singleton at construction, so the SDK instance must exist before any
   * response is built; the debug flag read by toDebugString and toRetryString comes from here.
   */
  public final Logger logger;

  public String resultCode;
  public String resultMessage;

  public DefaultResponse(int statusCode, String url, String body, String requestId) {
    this.statusCode = statusCode;
    this.url = url;
    this.body = body;
    this.requestId = requestId;
    this.logger = Dfinery.getInstance().getLogger();

    parseResultFields();
  }

  public final SafeJsonObject parseBodyJson() {
    // Starts from an empty object, so callers get a non-null result even when the body is not
    // valid JSON; the parse failure is only logged.
    SafeJsonObject parsed = new SafeJsonObject();
    try {
      parsed = new SafeJsonObject(body);
    } catch (JSONException e) {
      Dfinery.getInstance().getLogger().w("DefaultResponse", e, true);
    }
    return parsed;
  }

  public final String toDebugString(Request request) {
    StringBuilder b = new StringBuilder();
    b.append("[RESP] ");
    String apiName;
    try {
      // Keeps the last path segment without its query, so "a/v1/fetch?x=1" gives "fetch". A URL of
      // just "/" splits to an empty array and the index throws, and a null url throws too; the
      // catch turns both into an empty name.
      String[] urlSplit = url.split("/");
      apiName = urlSplit[urlSplit.length - 1].split("\\?")[0];
    } catch (Exception e) {
      apiName = "";
    }
    b.append(apiName).append("#").append(requestId);
    // Method and full request URL are added only in debug mode.
    if (logger.isDebugMode()) {
      b.append("(").append(request.getMethod()).append(") ").append(request.getUrl());
    }
    b.append(" HTTP code: ").append(statusCode).append("\n");
    try {
      // Pretty-prints with an indent of one when the body parses as JSON, otherwise appends the
      // raw text.
      b.append(new SafeJsonObject(body).toString(1));
    } catch (JSONException e) {
      b.append(body);
    }
    return b.toString();
  }

  public final String toRetryString(Request request, int retryCount) {
    StringBuilder b = new StringBuilder();
    b.append("[RESP] ");
    String apiName;
    try {
      String[] urlSplit = url.split("/");
      apiName = urlSplit[urlSplit.length - 1].split("\\?")[0];
    } catch (Exception e) {
      apiName = "";
    }
    b.append(apiName).append("#").append(requestId);
    if (logger.isDebugMode()) {
      b.append("(").append(request.getMethod()).append(") ").append(request.getUrl());
    }
    b.append("\nHTTP code: ").append(statusCode).append(" request failed. retry: ")
        .append(retryCount)
        .append("\n");
    try {
      b.append(new SafeJsonObject(body).toString(1));
    } catch (JSONException e) {
      b.append(body);
    }
    return b.toString();
  }

  public final String getUrl() {
    return url;
  }

  public final void parseResultFields() {
    // With an empty body or a body that is not a non-empty JSON object, resultCode and
    // resultMessage stay null.
    if (!ObjectUtils.isEmpty(body)) {
      SafeJsonObject bodyJsonObject = null;
      try {
        bodyJsonObject = new SafeJsonObject(body);
      } catch (JSONException ignored) {
      }
      if (!ObjectUtils.isJsonObjectEmpty(bodyJsonObject)) {
        resultCode = bodyJsonObject.optString("code");
        resultMessage = bodyJsonObject.optString("message");
      }
    }
  }

  @Override
  public final String getBody() {
    return body;
  }

  @Override
  public final String getResultCode() {
    return resultCode;
  }

  @Override
  public final String getResultMessage() {
    return resultMessage;
  }

  @Override
  public final int getStatusCode() {
    return statusCode;
  }

  @Override
  public final boolean isSuccess() {
    // Only an exact 200 counts, so 201 or 204 fail. A 200 whose result code is "50101" also fails,
    // while a null result code passes.
    if (statusCode != 200) {
      return false;
    }
    return !"50101".equals(resultCode);
  }

  @Override
  public final String toString() {
    StringBuilder b = new StringBuilder();
    b.append("[RESP] ");

    String apiName;
    try {
      String[] urlSplit = url.split("/");
      apiName = urlSplit[urlSplit.length - 1].split("\\?")[0];
    } catch (Exception e) {
      apiName = "";
    }

    // Unlike toDebugString, the body is appended raw and debug mode adds nothing.
    b.append(apiName).append("#").append(requestId)
        .append(" HTTP code: ").append(statusCode)
        .append("\n")
        .append(body);
    return b.toString();
  }
}
