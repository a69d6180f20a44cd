package com.igaworks.dfinery.internal.webserver;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class ServerThread extends Thread {

    public final Context context;
    public final ServerSocket serverSocket;
    public final HttpParams params;
    public final HttpService service;

    public ServerThread(final Context context, final int port) throws IOException {
        this.context = context;
        // A backlog of 0 selects the implementation default; binding to loopback limits clients to
        // the same device.
        this.serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        this.serverSocket.setReuseAddress(true);

        this.params = new BasicHttpParams();
        // The 5000 ms read timeout ends an idle keep-alive connection after 5 seconds via an
        // IOException in its worker. Disabling Nagle sends the small responses without delay.
        this.params
                .setParameter(CoreProtocolPNames.ORIGIN_SERVER,
                        "HttpComponents/1.1")
                .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
                .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);

        // Set up the HTTP protocol processor
        final BasicHttpProcessor httpproc = new BasicHttpProcessor();
        // These interceptors add Date, Server, Content-Length or Transfer-Encoding, and Connection
        // headers. ResponseServer adds "HttpComponents/1.1" only when a handler has not already
        // set its own Server header.
        httpproc.addInterceptor(new ResponseDate());
        httpproc.addInterceptor(new ResponseServer());
        httpproc.addInterceptor(new ResponseContent());
        httpproc.addInterceptor(new ResponseConnControl());

        // Set up request handlers
        // Matched on the path without the query (as Android's bundled httpcore did)
        final UriHttpRequestHandlerMapper reqistry = new UriHttpRequestHandlerMapper();
        reqistry.register("/", new JsonRequestHandler(context));
        reqistry.register("/i/*", new ImageRequestHandler(context));

        // Set up the HTTP service
        this.service = new HttpService(httpproc, new DefaultConnectionReuseStrategy(),
                new DefaultHttpResponseFactory(), reqistry);
    }

    /**
     * Serves every request on one connection until the thread is interrupted, the connection
     * closes, or any exception occurs; all exceptions are swallowed, including read timeouts.
     */
    public static class ConnectionWorker extends Thread {

        public final HttpService service;
        public final HttpServerConnection connection;

        public ConnectionWorker(final HttpService service, final HttpServerConnection connection) {
            this.service = service;
            this.connection = connection;
        }

        @Override
        public void run() {
            // One context is shared by all requests on this connection.
            final BasicHttpContext context = new BasicHttpContext(null);
            try {
                while (!Thread.interrupted() && this.connection.isOpen()) {
                    // Activate HTTP request handling base on the
                    // configuration of the underlying HTTP connection
                    this.service.handleRequest(this.connection, context);
                }
            } catch (ConnectionClosedException ignore) {
            } catch (IOException e) {
            } catch (HttpException e) {
            } catch (Exception e) {
            } finally {
                try {
                    // Flushes any pending output, then shuts the connection down, only if it is
                    // still open.
                    if(this.connection.isOpen()){
                        this.connection.flush();
                        this.connection.shutdown();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void interrupt() {
        // Closing the socket is what unblocks accept(), which Thread.interrupt alone does not
        // interrupt; the resulting IOException then ends run().
        if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
            } catch (IOException ignore) {
            }
        }
        super.interrupt();
    }

    @Override
    public void run() {
        try {
            // The loop ends when the interrupt flag is set or accept() fails; the finally block
            // then closes the socket.
            while (!Thread.interrupted()) {
                final Socket socket = this.serverSocket.accept();
                final DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                conn.bind(socket, this.params);

                // Start worker thread
                final ConnectionWorker t = new ConnectionWorker(this.service, conn);
                // Workers are daemons and are not tracked, so stopping the server leaves open
                // connections running until they close or time out.
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException ignore) {

        } finally {
            try {
                this.serverSocket.close();
            } catch (IOException ignore) {
            }
        }
    }
}
