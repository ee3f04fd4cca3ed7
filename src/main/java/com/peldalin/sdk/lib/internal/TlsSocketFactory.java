/*
 * Supplies TLS sockets to the Apache HttpClient connection layer, using an SSLContext whose only
 * trust manager checks certificate chains against the supplied key store. Both createSocket
 * overrides take their sockets from that context. The layered one also applies the inherited host
 * name verifier to the result.
 */
package com.peldalin.sdk.lib.internal;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Initialized after super returns and before the constructor body, which then calls init.
     * getInstance may throw NoSuchAlgorithmException, which the constructor declares.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        super(truststore);

        TrustManager tm = new DelegatingTrustManager(this, truststore);

        // Null key managers mean no client certificate is offered, and the null random source
        // selects the default.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        // Wraps an existing plain socket, typically one already connected to host:port, and checks
        // the server's certificate against the host name as the base method does.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public final Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
