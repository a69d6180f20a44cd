/*
 * An SSLSocketFactory that builds its own TLS SSLContext from the trust managers and random source
 * the caller supplies, then hands every socket creation and cipher-suite query to that context's
 * factory. Each createSocket overload passes its result through wrapSocket, so a change there
 * reaches every socket path at once. The cipher-suite lists are returned exactly as the delegate
 * reports them.
 */
package com.igaworks.dfinery.internal.network;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TlsSocketFactory extends SSLSocketFactory {

    public SSLSocketFactory delegate;
    public Logger logger;

    public TlsSocketFactory(TrustManager[] trustManagers, SecureRandom secureRandom)
        throws KeyManagementException, NoSuchAlgorithmException {
        // Asks the platform's security providers for the generic TLS protocol; if none offers it,
        // NoSuchAlgorithmException goes to the caller.
        SSLContext context = SSLContext.getInstance("TLS");
        // With a null key-manager array, SSLContext falls back to the installed providers'
        // default. trustManagers decides which server certificates the sockets accept.
        context.init(null, trustManagers, secureRandom);
        this.delegate = context.getSocketFactory();
        // The Dfinery singleton must be reachable when the factory is constructed.
        this.logger = Dfinery.getInstance().getLogger();
    }

    @Override
    public final Socket createSocket() throws IOException {
        return wrapSocket(this.delegate.createSocket());
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException {
        // Layers TLS over a socket that is already connected; when autoClose is true, closing the
        // TLS socket also closes the underlying one.
        return wrapSocket(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return wrapSocket(this.delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort)
        throws IOException {
        return wrapSocket(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return wrapSocket(this.delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException {
        return wrapSocket(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    // Hook for every created socket; currently hands it back unchanged.
    public final Socket wrapSocket(Socket socket) {
        return socket;
    }
}
