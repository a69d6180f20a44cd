/*
 * Answers each request with a JSON body {"msg": status}, where status comes from processRequest,
 * or is INVALID_HTTP_METHOD for non-GET requests. Every response, including the rejected method,
 * gets HTTP 200 and CORS headers that allow any origin, so browser scripts can read the message.
 */
package com.igaworks.dfinery.internal.webserver;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestHandler extends BaseRequestHandler {

    public JsonRequestHandler(final Context context) {
        super(context);
    }

    @Override
    public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) {
        final String requestMethod = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);

        // A non-GET request still gets status 200; the error is carried only in the JSON message.
        if(!requestMethod.equals("GET")){
            String json = buildJson("INVALID_HTTP_METHOD");
            sendJson(response, json);
            return;
        }

        String json;
        final String query = request.getRequestLine().getUri();
        final String status = processRequest(query);
        json = buildJson(status);

        sendJson(response, json);
    }

    /**
     * JSONObject escapes the message, so a status of a"b is sent as {"msg":"a\"b"}. On
     * JSONException the method returns null.
     */
    public final String buildJson(final String message){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("msg", message);
        } catch (JSONException e) {
            return null;
        }

        return jsonObject.toString();
    }

    public final void sendJson(final HttpResponse response, final String json){
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "GET");
        response.setHeader("Access-Control-Allow-Headers", "X-Requested-With,Content-Type");
        response.setHeader("Access-Control-Expose-Headers", "Server");
        response.setHeader("Server", "V3-Web-Interface-API-Server");
        response.setHeader("Content-Type", "application/json");
        response.setStatusCode(HttpStatus.SC_OK);

        // The body is written lazily when the response is sent, encoded as UTF-8. The writer is
        // flushed but not closed, leaving the stream to the connection. Its length is unknown, so
        // the ResponseContent interceptor chooses the transfer framing.
        final EntityTemplate entity = new EntityTemplate(
                new ContentProducer() {
                    @Override
                    public void writeTo(final OutputStream out) throws IOException {
                        Writer writer = new OutputStreamWriter(out, "UTF-8");
                        writer.write(json);
                        writer.flush();
                    }
                });

        response.setEntity(entity);
    }
}
