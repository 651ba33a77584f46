/*
 * Holds the SSLSocket, its data streams and the read timeout for both secure sides. A subclass's
 * connect sets m_sslSocket, doHandShake runs TLS and opens the streams, and sendData and readData
 * then exchange length-prefixed frames. Every failure in this class comes out as an EE2EException
 * with result code -1.
 */
package com.eldelor.ee2e;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.net.ssl.SSLSocket;

/**
 * TLS socket shared by the client and server sides: each frame is a 4-byte length and then the
 * bytes.
 */
abstract class KASSLConnection {
    protected SSLSocket m_sslSocket = null;
    protected DataInputStream m_dis = null;
    protected DataOutputStream m_dos = null;
    protected int m_readTimeout = 0;
    protected boolean isDebug = false;

    public abstract void connect() throws EE2EException;

    /**
     * Must run after connect and before sendData or readData, because the streams stay null until
     * the handshake has succeeded.
     */
    public void doHandShake() throws EE2EException {
        try {
            m_sslSocket.startHandshake();
            m_dis = new DataInputStream(m_sslSocket.getInputStream());
            m_dos = new DataOutputStream(m_sslSocket.getOutputStream());
            printDebug("handshake done: " + m_sslSocket.getSession().getCipherSuite());
        } catch(Exception e) {
            throw new EE2EException(e.toString(), -1);
        }
    }

    public void sendData(byte[] data) throws EE2EException {
        try {
            // writeInt sends the length as four big-endian bytes, so sending 3 bytes puts 00 00 00
            // 03 and then the data on the wire.
            m_dos.writeInt(data.length);
            m_dos.write(data);
            m_dos.flush();
            printDebug("sent " + data.length + " bytes");
        } catch(Exception e) {
            throw new EE2EException(e.toString(), -1);
        }
    }

    public byte[] readData() throws EE2EException {
        try {
            int length = m_dis.readInt();
            // A negative length is rejected before any array is allocated, so new byte[length]
            // cannot fail.
            if (length < 0)
                throw new EE2EException("invalid frame length: " + length, -1);
            byte[] data = new byte[length];
            // readFully blocks until all length bytes arrive; if the peer closes first, the
            // EOFException becomes an EE2EException with code -1.
            m_dis.readFully(data);
            printDebug("read " + length + " bytes");
            return data;
        } catch(EE2EException e) {
            throw e;
        } catch(Exception e) {
            throw new EE2EException(e.toString(), -1);
        }
    }

    /**
     * Closing errors are swallowed, so close can be called on a connection that failed or was
     * never connected.
     */
    public void close() {
        try {
            if (m_sslSocket != null)
                m_sslSocket.close();
        } catch(Exception e) {
        }
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    protected void printDebug(String msg) {
        if (isDebug)
            System.out.println(msg);
    }
}
