/*
 * Opens a client-side TCP link to a host and port, either plain or through a
 * KASSLClientConnection, and exchanges KAPacket messages over it. A packet goes out as one opcode
 * byte, then, in multi-record mode, a four-byte record count, then each record as a four-byte
 * length followed by its UTF-8 bytes. In secure mode a whole packet is built in memory and passed
 * to the SSL connection in one call; in plain mode it is read from or written to the socket
 * streams directly. connect must run before readPacket or sendPacket. A timed plain connect
 * creates the socket on a daemon thread, and that thread shares m_socket and m_exception with the
 * waiting caller through this object's monitor.
 */
package com.eldelor.net;

import com.eldelor.ee2e.EE2EException;
import com.eldelor.ee2e.KASSLClientConnection;
import com.eldelor.ee2e.KASSLContext;
import com.eldelor.util.KAException;
import com.eldelor.util.KAPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;

public class KAClientConnection {
    private DataInputStream m_dis = null;
    private DataOutputStream m_dos = null;
    private boolean isDebug = false;
    /**
     * Both ends must agree on this flag: when it is false no count is written and the reader takes
     * exactly one record per packet.
     */
    private boolean m_bIsMultiRecord = true;
    /**
     * Both timeouts are kept in milliseconds, and 0 means no limit.
     */
    private int m_connectTimeout = 0;
    private int m_readTimeout = 0;
    private Socket m_socket = null;
    private String m_host = null;
    private int m_port = 0;
    /**
     * Set by createConnection when the socket cannot be opened, and read by plainConnect after its
     * wait.
     */
    private KAException m_exception = null;
    private String m_key = null;
    /**
     * The connect worker; it is only created when a connect timeout is set.
     */
    private Thread m_thread = null;
    /* for secure connection */
    protected boolean m_bIsSecure = false;
    protected KASSLClientConnection m_sslConnection = null;
    /* for ssl */
    protected KASSLContext sslContext = null;
    public final static int CLINET_CONNECTION = 0;
    public final static int SERVER_CONNECTION = 1;
    public final static int MegaByte = 1024*1024;
    /**
     * Uses the loopback host with no read or connect timeout.
     */
    public KAClientConnection(int port) throws IOException {
        this("127.0.0.1", port, 0, 0);
    }
    public KAClientConnection(String host, int port)
         throws IOException {
        this(host, port, 0, 0);
    }
    /**
     * The single timeout is the read timeout; connecting stays untimed.
     */
    public KAClientConnection(String host, int port, int timeout)
         throws IOException {
        this(host, port, timeout, 0);
    }
    /**
     * Timeouts are given in seconds and scaled to milliseconds, so 5 becomes 5000. No network work
     * happens until connect.
     */
    public KAClientConnection(String host, int port, int readTimeout, int connTimeout) {
        m_host = host;
        m_port = port;
        m_readTimeout = readTimeout*1000;
        m_connectTimeout = connTimeout*1000;
    }
    /**
     * The mode is fixed when this is called, so setSecure has to come first.
     */
    public void connect() throws KAException {
        if (m_bIsSecure)
            sslConnect();
        else
            plainConnect();
    }
    public void sslConnect() throws KAException {
        // This path does not use m_socket; the SSL connection receives the same millisecond
        // timeouts.
        m_sslConnection = new KASSLClientConnection(m_host, m_port, m_readTimeout, m_connectTimeout);
        try {
            m_sslConnection.connect();
            m_sslConnection.doHandShake();
        } catch(EE2EException e) {
            e.printStackTrace();
            // Closes the partial link and keeps the SSL result code in the new exception.
            cleanConnection();
            throw new KAException(e.getMessage(),e.getAAAResultCode());
        }

    }
    public void plainConnect() throws KAException {
        // A second call while a socket exists returns at once and keeps the current streams.
        if (m_socket != null) {
            return;
        }
        // Clears any error from an earlier attempt so the checks below see only this one.
        m_exception = null;
        if (m_connectTimeout == 0) {
            createConnection();
        } else {
            m_thread = new Thread(new Runnable() {
                public void run() {
                    createConnection();
                }
            }, "KAClientConnection");
            m_thread.setDaemon(true);
            m_thread.start();
            try {
                // Returns when createConnection notifies, or after m_connectTimeout ms, whichever
                // is first.
                myWait(m_connectTimeout);
            } catch(InterruptedException e) {
                m_thread.interrupt();
                cleanConnection();
                throw new KAException("Interrupted connect operation");
            }
        }
        if (m_socket == null) {
            // The worker is still running and has reported no error, so the wait ended by timeout.
            // The interrupt makes a socket that arrives later get closed instead of stored.
            if (m_thread != null && m_exception == null) {
                m_thread.interrupt();
                cleanConnection();
                throw new KAException("connect timeout, " + m_host + " might be unreachable", 0);
            }
        
            if (m_exception != null) {
                throw m_exception;
            }
        
            throw new KAException("failed to connect to server ",0);
        }

        try {
            // A blocking read that waits longer than this throws, and readPacket turns that into
            // cleanup and a KAException.
            if (m_readTimeout != 0)
                m_socket.setSoTimeout(m_readTimeout);
            m_dis = new DataInputStream(m_socket.getInputStream());
            m_dos = new DataOutputStream(m_socket.getOutputStream());
        } catch(IOException e) {
            throw new KAException("failed to connect to server ");
        }
    }

    /**
     * Runs either in the caller's thread or in the worker. The Socket constructor has no connect
     * limit of its own, so the limit is enforced only by the caller's wait.
     */
    private void createConnection() {
        Thread thread = Thread.currentThread();
        try {
            Socket socket = new Socket(m_host, m_port);
            synchronized(this) {
                // A timed connect that ends after the caller gave up is closed, not kept.
                if (m_connectTimeout != 0 && thread.isInterrupted())
                    socket.close();
                else
                    m_socket = socket;
            }
        } catch(IOException e) {
            System.out.println(e);
            // Network failures carry host:port and result code 0; any other failure keeps only its
            // message.
            m_exception = new KAException("failed to connect to server " + m_host+":"+m_port, 0);
        } catch(Exception e) {
            m_exception = new KAException(e.getMessage());
        }

        // An interrupted worker belongs to a caller that has already given up, so nobody is
        // notified.
        if (thread.isInterrupted()) {
            return;
        }

        // Wakes the caller blocked in myWait. On the untimed path nobody is waiting, so this has
        // no effect.
        myNotify();
    }
    public void setSecure(boolean bIsSecure) {
        m_bIsSecure = bIsSecure;
    }
    public boolean getSecure() {
        return m_bIsSecure;
    }
    public void setDebug(boolean debug) {
        isDebug = debug;
    }
    public void setMultiRecord(boolean bIsMultiRecords) {
        m_bIsMultiRecord = bIsMultiRecords;
    }
    /**
     * In secure mode a single readData call must deliver the whole packet, which is then parsed
     * from memory. In plain mode parsing blocks on the socket until every byte arrives.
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
                cleanConnection();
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
     * Example: bytes 0x81, 00 00 00 02, then two records give opcode 129 (readByte returns -127,
     * and &0xFF restores it) and two records. A count of zero or less yields a packet with no
     * records. A call before connect, with a null stream, falls into the last catch and leaves the
     * connection as it is.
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
     * Copies the record in chunks of at most 8192 bytes, so the buffer size does not follow the
     * announced length. For 20000 bytes, reads continue until 8192, 8192 and 3616 bytes have
     * arrived. A length of 0 gives an empty string, and a negative length becomes an IOException.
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
            // End of stream in the middle of a record is reported to readPacket as disconnected by
            // peer.
            if (n < 0)
                throw new EOFException();
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return new String(bos.toByteArray(), "UTF8");
    }
    /**
     * The method returns true or throws; it never returns false. If sending over the SSL link
     * fails, that link is closed.
     */
    public boolean sendPacket(KAPacket pkt) throws KAException {
        if (m_bIsSecure) {
            if (m_sslConnection == null) {
                throw new KAException("missing ssl connection to the server.");
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Errors while framing the packet in memory already close the connection inside the
            // private method.
            sendPacket(pkt, dos);
            try {
                 byte[] data = bos.toByteArray();
                 m_sslConnection.sendData(data);
            } catch(EE2EException e) {
                cleanConnection();
                throw new KAException(e.getMessage());
            }
        } else {
            return sendPacket(pkt, m_dos);
        }
        return true;
    }

    /**
     * The opcode is cast to a byte, which keeps only its low 8 bits, so 200 is written as 0xC8 and
     * read back as 200. In single-record mode every record is still written, but a reader in the
     * same mode takes only the first.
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
     * The length is the UTF-8 byte count, not the character count: "né" has 2 characters and 3
     * bytes.
     */
    private void sendRecord(String str, DataOutputStream dos) throws IOException {
        byte[] data = str.getBytes("UTF8");
        dos.writeInt(data.length);
        dos.write(data);
    }
    /**
     * Writes raw bytes with no opcode or length framing, and only to the plain stream. Any
     * failure, including calling it before connect, is silently dropped.
     */
    public void sendMessage(byte[] msg) {
        try {
            m_dos.write(msg);
        } catch(Exception e) {
            // ignore
        }
    }
    /**
     * Resetting m_socket to null lets a later plainConnect open a fresh socket. It locks the same
     * monitor as createConnection and myWait.
     */
    public synchronized void cleanConnection() {
        try { 
            if (m_sslConnection != null)
                m_sslConnection.close();
            m_dis = null;
            m_dos = null;
            if (m_socket != null)
                m_socket.close();
            m_socket = null;
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    public String getKey() {
        return m_key;
    }
    public void setKey(String key) {
        m_key = key;
    }
    public String toString() {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(getClass().getName() + "{");
        strbuf.append(m_host + ",");
        strbuf.append(m_port + ",");
        strbuf.append(m_readTimeout + ",");
        strbuf.append(m_connectTimeout + ",");
        strbuf.append(m_bIsSecure + ",");
        strbuf.append(m_bIsMultiRecord);
        strbuf.append("}");
        return strbuf.toString();
    }
    private void printDebug(String msg) {
        if (isDebug)
            System.out.println(msg);
    }
    /**
     * Checking both fields under the lock before waiting means a notify that was sent earlier
     * cannot be missed.
     */
    synchronized private void myWait(long ms) throws InterruptedException {
        if (m_socket == null && m_exception == null)
            wait(ms);
    }
    synchronized private void myNotify() {
        notify();
    }
}
