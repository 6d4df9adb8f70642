/*
 * Builds an SSL socket factory and an X509 trust manager. Despite its name, TrustAllManager
 * forwards every check to the platform's default X509 trust manager, which it looks up once when
 * it is constructed, so certificate decisions follow the system trust store.
 * createSSLSocketFactory wraps one such manager in a new SSL context.
 */
package com.lanbenia.logger.log;

import android.annotation.SuppressLint;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Factory {
    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSSLSocketFactory() {
        // Stays null if any step below throws, including the construction of TrustAllManager, so
        // callers get null instead of an exception.
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Only trust is customised here; the null key managers and the fresh SecureRandom
            // leave everything else to the provider's defaults.
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception ignored) {
        }

        return ssfFactory;
    }

    /**
     * Unlike createSSLSocketFactory, this lets an IllegalStateException from the default trust
     * manager lookup reach the caller.
     */
    public static TrustAllManager createTrustAllManager() {
        return new TrustAllManager();
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            // A null KeyStore initialises the factory from the system's default trust store. The
            // first X509TrustManager it yields is used, and any failure or absence becomes an
            // IllegalStateException.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    public static class TrustAllManager implements X509TrustManager {
        private final X509TrustManager delegate = defaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
