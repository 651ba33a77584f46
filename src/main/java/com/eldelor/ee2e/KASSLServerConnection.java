package com.eldelor.ee2e;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Server side of the secure layer over an accepted socket, with the caller's KASSLContext. The
 * read timeout is in milliseconds, 0 for none.
 */
public class KASSLServerConnection extends KASSLConnection {
    private Socket m_socket = null;
    private KASSLContext m_context = null;

    public KASSLServerConnection(Socket socket) {
        this(socket, 0);
    }

    public KASSLServerConnection(Socket socket, int readTimeout) {
        m_socket = socket;
        m_readTimeout = readTimeout;
    }

    public void setContext(KASSLContext context) {
        m_context = context;
    }

    public void connect() throws EE2EException {
        try {
            m_socket.setSoTimeout(m_readTimeout);
            m_sslSocket = (SSLSocket)m_context.getSSLContext().getSocketFactory()
                .createSocket(m_socket, null, true);
            printDebug("accepted " + m_socket.getInetAddress().getHostAddress());
        } catch(Exception e) {
            throw new EE2EException(e.toString(), -1);
        }
    }
}
