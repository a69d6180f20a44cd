/*
 * Answers GET requests with a PNG file from the app's "www" directory, chosen by the status from
 * processRequest; any other method gets 400 with no body. The three accepted CHECK statuses map to
 * the success image, "ERROR" maps to the error image, and every other message maps to the invalid
 * image.
 */
package com.igaworks.dfinery.internal.webserver;

import android.content.Context;

import com.telsarix.v3mobileplus.interfaces.legacywebinterface.ImageName;
import com.igaworks.dfinery.internal.logging.FileUtils2;

import java.io.File;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;

public class ImageRequestHandler extends BaseRequestHandler {

    public ImageRequestHandler(final Context context) {
        super(context);
    }

    /**
     * Only STATUS_FAIL is rewritten, to "ERROR", which selects the error image; validation
     * messages such as INVALID_AUTHKEY pass through unchanged and select the invalid image.
     */
    @Override
    public String processRequest(final String query) {
        String status = super.processRequest(query);
        return (status.equals(STATUS_FAIL)) ? "ERROR" : status;
    }

    @Override
    public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) {
        // Upper-casing with Locale.ENGLISH keeps the comparison independent of the device locale.
        final String requestMethod = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);

        if(!requestMethod.equals("GET")){
            response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
            return;
        }

        final String query = request.getRequestLine().getUri();
        final String status = processRequest(query);

        sendImage(response, resolveImageFile(status));
    }

    public final File resolveImageFile(final String status){
        String baseDir = FileUtils2.getDirPath(context, "www") + File.separator;

        if((status.equals(STATUS_START) || status.equals(STATUS_KEEPALIVE) || status.equals(STATUS_FINISH))){
            return new File(baseDir + ImageName.SUCCESS);
        }
        else if(status.equals(STATUS_ERROR)){
            return new File(baseDir + ImageName.ERROR);
        }
        else{
            return new File(baseDir + ImageName.INVALID);
        }
    }

    /**
     * Cache-Control disables caching, so each image request reaches the server and triggers a new
     * report. The file's existence is not checked here.
     */
    public final void sendImage(final HttpResponse response, final File imageFile){
        response.setHeader("Cache-Control","no-store, no-cache, must-revalidate");
        response.setHeader("Access-Control-Expose-Headers", "Server");
        response.setHeader("Server", "V3-Web-Interface-API-Server");
        response.setHeader("Content-Type", "image/png");
        response.setStatusCode(HttpStatus.SC_OK);

        final FileEntity entity = new FileEntity(imageFile, "image/png");
        response.setEntity(entity);
    }
}
