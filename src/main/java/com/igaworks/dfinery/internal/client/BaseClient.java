/*
 * Base for HTTP clients: holds the retry, timeout and delay settings that subclasses read when
 * opening connections and scheduling retries, plus the scheduler and an optional listener they
 * report to. Its two builders turn a failure into a DefaultResponse whose body is a JSON string,
 * so callers handle failures through the same response type as server answers. buildErrorResponse
 * accepts a null request, but buildTimeoutResponse needs a non-null one.
 */
package com.igaworks.dfinery.internal.client;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.core.callback.NetworkRequestListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.response.DefaultResponse;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public abstract class BaseClient implements ClientDefaults {

    /**
     * Resolved once per client, at construction, from the Dfinery singleton.
     */
    public Logger logger = Dfinery.getInstance().getLogger();

    /**
     * Attempt limit for sendWithRetry: with 3, attempts with retries 0, 1 and 2 run, and a call
     * with 3 is answered with an error instead.
     */
    public int maxRetries;
    /**
     * Both timeouts are in milliseconds and are read when each connection is opened, so a change
     * affects only later connections.
     */
    public int connectTimeout;
    public int readTimeout;

    /**
     * Wait before each retry; the first attempt is posted with no delay.
     */
    public long retryDelay;

    public JobScheduler executor;

    public NetworkRequestListener listener;

    /**
     * maxRetries is fixed at 3 here and the other values come from ClientDefaults; callback may be
     * null, since users check it before calling it.
     */
    public BaseClient(JobScheduler executor, NetworkRequestListener callback) {
        this.executor = executor;
        this.maxRetries = 3;
        this.connectTimeout = ClientDefaults.DEFAULT_TIMEOUT;
        this.readTimeout = ClientDefaults.DEFAULT_TIMEOUT;
        this.retryDelay = ClientDefaults.DEFAULT_RETRY_DELAY;
        this.listener = callback;
    }

    public final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public final void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Status is statusCode and the JSON holds code plus a message: errorMessage when non-empty,
     * else text derived from e, which must then be non-null.
     */
    public final DefaultResponse buildErrorResponse(int statusCode, Exception e, String errorMessage, Request request) {
        String url = null;
        String traceId = null;
        if(ObjectUtils.isNotNull(request)) {
            url = request.getUrl();
            traceId = request.getTraceId();
        }

        SafeJsonObject jsonObject = new SafeJsonObject();
        try {
            jsonObject.put("code", statusCode);
            if (ObjectUtils.isNotEmpty(errorMessage)) {
                jsonObject.put("message", errorMessage);
            }
            else {
                // In debug mode the full stack trace is reported, unless an UnknownHostException
                // appears anywhere in the cause chain; then only e.toString() is used, so a host
                // lookup failure gives one short line.
                if (logger.isDebugMode()) {
                    String stackString = "";
                    Throwable tmpE = e;
                    while (tmpE != null) { //lookup exception cause hierarchy for UnknownHostException cause and then report exception in such scenario
                        if(tmpE instanceof UnknownHostException){
                            break;
                        }
                        tmpE = tmpE.getCause();
                    }

                    if(tmpE == null) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        pw.flush();

                        stackString = sw.toString();
                    }

                    if (ObjectUtils.isNotEmpty(stackString)) {
                        jsonObject.put("message", stackString);
                    } else {
                        jsonObject.put("message", e.toString());
                    }
                } else {
                    jsonObject.put("message", e.toString());
                }
            }
        } catch (JSONException e1) {
            logger.w("BaseClient", e1, true);
        }

        return (new DefaultResponse(statusCode, url, jsonObject.toString(), traceId));
    }

    /**
     * Keys everything on the deepest cause's message: if it is non-empty no fields are added to
     * the JSON, otherwise code -1 and a message built as in buildErrorResponse are added, using
     * that deepest cause instead of e.
     */
    public final DefaultResponse buildTimeoutResponse(SocketTimeoutException e, Request request) {
        String url = request.getUrl();
        String traceId = request.getTraceId();
        String errorMessage = null;

        Throwable tmpE = e;
        while (tmpE.getCause() != null) {
            tmpE = tmpE.getCause();
        }
        if(tmpE != null) {
            errorMessage = tmpE.getMessage();
        }

        SafeJsonObject jsonObject = new SafeJsonObject();
        if(ObjectUtils.isEmpty(errorMessage)) {
            try {
                jsonObject.put("code", -1);

                if (ObjectUtils.not(ObjectUtils.isEmpty(errorMessage))) {
                    jsonObject.put("message", errorMessage);
                }
                else {
                    if (logger.isDebugMode()) {
                        String stackString = "";
                        Throwable tmpE2 = tmpE;
                        while (tmpE2 != null) { //lookup exception cause hierarchy for UnknownHostException cause and then report exception in such scenario
                            if(tmpE2 instanceof UnknownHostException){
                                break;
                            }
                            tmpE2 = tmpE2.getCause();
                        }

                        if(tmpE2 == null) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            tmpE.printStackTrace(pw);
                            pw.flush();

                            stackString = sw.toString();
                        }

                        if (ObjectUtils.isNotEmpty(stackString)) {
                            jsonObject.put("message", stackString);
                        }
                        else {
                            jsonObject.put("message", tmpE.toString());
                        }
                    }
                    else {
                        jsonObject.put("message", tmpE.toString());
                    }
                }
            } catch (JSONException e2) {
                logger.w("BaseClient", e2, true);
            }
        }

        // A null errorMessage is switched on as an empty string, so it takes the default case.
        switch (errorMessage == null ? "" : errorMessage) {
            // Only an exact root message of "Read timed out" yields status 200; any other message,
            // including null, yields -1, e.g. a message such as "connect timed out" gives -1.
            case ("Read timed out"):
                return (new DefaultResponse(200, url, jsonObject.toString(), traceId));
            default:
                return (new DefaultResponse(-1, url, jsonObject.toString(), traceId));
        }
    }

}
