/*
 * Wraps a socket that has already been accepted as the server end of the packet framing that
 * KAClientConnection also uses: an opcode byte, an optional record count, then length-prefixed
 * UTF-8 records. connect first sets up either an SSL session, using the context from setContext,
 * or plain data streams. It then records the peer IP and sets linger to zero on the socket. In
 * plain mode the streams can also be used directly through raw reads and writes, CRLF line
 * reading, or the stream getters.
 */
package com.eldelor.net;

import com.eldelor.ee2e.EE2EException;
import com.eldelor.ee2e.KASSLContext;
import com.eldelor.ee2e.KASSLServerConnection;
import com.eldelor.util.KAException;
import com.eldelor.util.KAPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class KAServerConnection {

    private boolean isDebug = false;
    private boolean m_bIsMultiRecord = true;
    private KAException m_exception = null;
    protected boolean m_bIsSecure = false;
    protected KASSLServerConnection m_sslConnection = null;
    protected KASSLContext m_sslContext = null;
    protected String m_ip =  null;
    protected Socket m_socket = null;
    /**
     * Kept in milliseconds; 0 means reads never time out.
     */
    protected int m_readTimeout = 0;
    /* for normal connection */
    protected DataInputStream m_dis = null;
    protected DataOutputStream m_dos = null;
    public final static int CLINET_CONNECTION = 0;
    public final static int SERVER_CONNECTION = 1;
    public final static int MegaByte = 1024*1024;
    /**
     * LF and CR are used by readLine to detect the end of a line.
     */
    static final int LF = '\n';
    static final int CR = '\r';
    static protected Logger Loger = Logger.getLogger(KAServerConnection.class.getName());
    public KAServerConnection(Socket socket) {
        this(socket, 0);
    }
    /**
     * The timeout is given in seconds, so 30 becomes 30000 ms.
     */
    public KAServerConnection(Socket socket, int readTimeout) {
        m_socket = socket;
        m_readTimeout = readTimeout*1000;
    }
    public void connect() throws KAException {
        if (m_bIsSecure)
            sslConnect();
        else
            plainConnect();

        try {
            // Linger on with a time of 0 makes close discard unsent data and reset the TCP
            // connection instead of a normal shutdown.
            m_socket.setSoLinger(true, 0);
        } catch(SocketException e) {
            throw new KAException(e.getMessage());
        }
    }
    /**
     * The read timeout is passed on only when it is non-zero. The peer IP is recorded only after
     * the handshake succeeds. On failure the socket is left open and closing it is up to the
     * caller.
     */
    public void sslConnect() throws KAException {
        try {
            if (m_readTimeout != 0) {
                m_sslConnection = new KASSLServerConnection(m_socket, m_readTimeout);
            } else {
                m_sslConnection = new KASSLServerConnection(m_socket);
            }
            m_sslConnection.setContext(m_sslContext);
            if (isDebug) 
                m_sslConnection.setDebug(true);
            m_sslConnection.connect();
            m_sslConnection.doHandShake();
            InetAddress inet = m_socket.getInetAddress();
            m_ip = inet.getHostAddress();
        } catch(EE2EException e) {
            e.printStackTrace();
            throw new KAException(e.getMessage());
        }
    }
    public void plainConnect() throws KAException {
        try {
            // Affects only direct stream reads; a read that waits longer throws.
            if (m_readTimeout != 0) {
                m_socket.setSoTimeout(m_readTimeout);
            }
            InetAddress inet = m_socket.getInetAddress();
            m_ip = inet.getHostAddress();
            m_dis = new DataInputStream(m_socket.getInputStream());
            m_dos = new DataOutputStream(m_socket.getOutputStream());
        } catch(IOException e) {
            throw new KAException("failed to connect to server ");
        }
    }
    public void setSecure(boolean bIsSecure) {
        m_bIsSecure = bIsSecure;
    }

    public boolean getSecure() {
        return m_bIsSecure;
    }
    public void setContext(KASSLContext sslContext) {
        m_sslContext = sslContext;
    } 
    public KASSLContext getContext() {
        return m_sslContext;
    }
    public void setDebug(boolean debug) {
        isDebug = debug;
    }
    public void setMultiRecord(boolean bIsMultiRecords) {
        m_bIsMultiRecord = bIsMultiRecords;
    }
    public String getIP() {
        return m_ip;
    }
    /**
     * SSL read failures are rethrown without closing the connection here. Stream failures in
     * parsing close it.
     */
    public KAPacket readPacket() throws KAException {
        byte[] data = null;
        if (m_bIsSecure) {
            if (m_sslConnection == null) {
                throw new KAException("missing ssl connection to the server.");
            }
            try {
                data = m_sslConnection.readData();
            }catch(EE2EException e) {
                throw new KAException(e.getMessage());
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            return readPacket(dis);
        } else {
            return readPacket(m_dis);
        }
    }
    /**
     * Parses the same layout that sendPacket writes. Opcode bytes are masked to 0–255, and a
     * non-positive count gives an empty packet. A null stream, when connect has not run, ends in
     * the final catch without cleanup.
     */
    private KAPacket readPacket(DataInputStream dis) throws KAException {
        KAPacket pkt = new KAPacket();
        int opcode = -1;
        int count = 1;
        try {
            opcode = dis.readByte();
            pkt.setOpcode(opcode&0xFF);
            if (m_bIsMultiRecord)
                count = dis.readInt();
            for (int i=0; i<count; i++) {
                String str = readRecord(dis);
                pkt.setRecord(str);
            }
        } catch(EOFException e) {
            cleanConnection();
            throw new KAException("disconnected by peer.");
        } catch(IOException e) {
            cleanConnection();
            throw new KAException("failed to read/write socket.");
        } catch(Exception e) {
            throw new KAException(e.toString());
        }
        return pkt;
    }
    /**
     * Reads in chunks of up to 8192 bytes until the announced length is reached. A length of 0
     * gives an empty string, a negative length becomes an IOException, and an early end of stream
     * becomes an EOFException.
     */
    private String readRecord(DataInputStream dis) throws EOFException, IOException {
        int nread = dis.readInt();
        if (nread < 0)
            throw new IOException("invalid record length: " + nread);
        byte[] buf = new byte[Math.min(nread, 8192)];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
        int remaining = nread;
        while (remaining > 0) {
            int n = dis.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0)
                throw new EOFException();
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return new String(bos.toByteArray(), "UTF8");
    }
    /**
     * Returns true or throws. SSL send errors are not followed by cleanup here, while framing
     * errors are.
     */
    public boolean sendPacket(KAPacket pkt) throws KAException {
        if (m_bIsSecure) {
            if (m_sslConnection == null) {
                throw new KAException("missing ssl connection to the peer.");
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            sendPacket(pkt, dos);
            try {
                 byte[] data = bos.toByteArray();
                 m_sslConnection.sendData(data);
            } catch(EE2EException e) {
                throw new KAException(e.getMessage());
            }
        } else {
            return sendPacket(pkt, m_dos);
        }
        return true;
    }
    /**
     * Only the low 8 bits of the opcode go out. The count comes from getSize and is written only
     * in multi-record mode.
     */
    private boolean sendPacket(KAPacket pkt, DataOutputStream dos)
            throws KAException {
        try {
            byte opcode= (byte)pkt.getOpcode();
            dos.writeByte(opcode);
            if (m_bIsMultiRecord)
                dos.writeInt(pkt.getSize());
            Enumeration rr = pkt.getRecords();
            while(rr.hasMoreElements()) {
                String str = (String)rr.nextElement();
                sendRecord(str,dos);
            }
        } catch(IOException e) {
           cleanConnection();
            throw new KAException("Failed in socket I/O.");

        }catch(Exception e) {
            cleanConnection();
            throw new KAException(e.toString());
        }
        return true;
    }
    /**
     * The prefix counts UTF-8 bytes, not characters.
     */
    private void sendRecord(String str, DataOutputStream dos) throws IOException {
        byte[] data = str.getBytes("UTF8");
        dos.writeInt(data.length);
        dos.write(data);
    }
    /**
     * Unframed raw write on the plain stream; any exception is discarded.
     */
    public void sendMessage(byte[] msg) {
        try {
            m_dos.write(msg);
        } catch(Exception e) {
            // ignore
        }
    }
    /**
     * Reads the plain stream one byte at a time and turns each byte into a char without UTF-8
     * decoding. "AB\r\n" returns "AB". A lone CR or LF stays in the text. At end of stream
     * whatever was read is returned, so an empty line and a closed stream both give "".
     */
    public String readLine() throws IOException {
        StringBuffer result = new StringBuffer();
        boolean finished = false;
        boolean cr = false; // true if last char was cr
        do {
            int ch = m_dis.read();

            if (ch == -1)
                return result.toString();
            result.append((char) ch);
            if (cr && ch == LF) {
                // we found crlf ...
                // finished reading this line
                result.setLength(result.length() - 2);
                return result.toString();
            } else if (ch == CR)
                cr = true;
            else
                cr = false;
        } while(!finished);
        return result.toString();
    }
    /**
     * Plain stream only; returns -1 at end of stream, as InputStream.read does.
     */
    public int read(byte[] buf) throws IOException {
        return m_dis.read(buf);
    }
    public void write(byte[] buf) throws IOException {
        m_dos.write(buf);
    }
    public void flush() throws IOException {
        m_dos.flush();
    }
    public DataInputStream getDataInputStream(){
        return m_dis;
    }
    public DataOutputStream getDataOutputStream(){
        return m_dos;
    }
    /**
     * Not synchronized. The socket is closed but m_socket is kept, and any error during closing is
     * ignored.
     */
    public void cleanConnection() {
        try {
            if (m_sslConnection != null) {
                m_sslConnection.close();
            }
            m_dis = null;
            m_dos = null;
            if (m_socket != null)
                m_socket.close();
        } catch(Exception e){
        }
    }
    private void printDebug(String msg) {
        if (isDebug)
            System.out.println(msg);
    }
}
