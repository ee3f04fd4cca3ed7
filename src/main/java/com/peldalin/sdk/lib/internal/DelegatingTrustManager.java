/*
 * Performs certificate checks by handing each client chain, each server chain and the
 * accepted-issuer query to the platform's X509 trust manager, built from a supplied key store. The
 * constructor does the real work. The three overridden methods just forward to the manager it
 * found.
 */
package com.peldalin.sdk.lib.internal;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// 使用给定(或系统默认)的信任库校验证书
final class DelegatingTrustManager implements X509TrustManager {

    final TlsSocketFactory owner;
    private final X509TrustManager defaultManager;

    /**
     * Under the JSSE TrustManagerFactory contract, passing null as truststore makes the factory
     * use the system default trust store.
     */
    DelegatingTrustManager(TlsSocketFactory factory, KeyStore truststore) throws NoSuchAlgorithmException, KeyStoreException {
        owner = factory;
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        X509TrustManager found = null;
        // Only the first X509TrustManager returned is kept. If the factory yields none,
        // construction fails with KeyStoreException.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        defaultManager = found;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return defaultManager.getAcceptedIssuers();
    }
}
