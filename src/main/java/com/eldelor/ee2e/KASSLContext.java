package com.eldelor.ee2e;

import javax.net.ssl.SSLContext;

/**
 * Holds the SSLContext that the library's caller built from its key store.
 */
public class KASSLContext {
    private SSLContext m_sslContext = null;

    public KASSLContext(SSLContext sslContext) {
        m_sslContext = sslContext;
    }

    public SSLContext getSSLContext() {
        return m_sslContext;
    }
}
