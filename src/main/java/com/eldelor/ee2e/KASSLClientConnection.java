/*
 * Opens a plain TCP socket to the host and port within the connect timeout, sets the read timeout
 * on it, and then wraps it in an SSLSocket from the JVM's default SSLContext. A failure in the TCP
 * step is reported with KAException.HOST_UNREACHABLE and a failure in wrapping with -1. The
 * inherited doHandShake must run after connect before sendData or readData can be used.
 */
package com.eldelor.ee2e;

import com.eldelor.util.KAException;

import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Client side of the secure layer, through the JVM's default SSLContext, so javax.net.ssl.trustStore
 * decides which servers it trusts. Timeouts are milliseconds, 0 for none.
 */
public class KASSLClientConnection extends KASSLConnection {
    /**
     * Host and port are also given to the SSL socket factory together with the connected socket.
     */
    private String m_host = null;
    private int m_port = 0;
    private int m_connectTimeout = 0;

    public KASSLClientConnection(String host, int port, int readTimeout, int connectTimeout) {
        m_host = host;
        m_port = port;
        m_readTimeout = readTimeout;
        m_connectTimeout = connectTimeout;
    }

    public void connect() throws EE2EException {
        Socket socket = new Socket();
        try {
            // The connect timeout bounds only the TCP connect; 0 waits as long as the system
            // allows.
            socket.connect(new InetSocketAddress(m_host, m_port), m_connectTimeout);
            socket.setSoTimeout(m_readTimeout);
        } catch(Exception e) {
            try {
                // The socket failed to connect or to take the timeout, so it is closed here and
                // the method throws instead of returning a half-built connection.
                socket.close();
            } catch(Exception e2) {
            }
            throw new EE2EException(e.toString(), KAException.HOST_UNREACHABLE);
        }
        try {
            // The true flag makes closing m_sslSocket also close the TCP socket under it, which is
            // why close() needs only the SSL socket.
            m_sslSocket = (SSLSocket)SSLContext.getDefault().getSocketFactory()
                .createSocket(socket, m_host, m_port, true);
            printDebug("connected to " + m_host + ":" + m_port);
        } catch(Exception e) {
            throw new EE2EException(e.toString(), -1);
        }
    }
}
