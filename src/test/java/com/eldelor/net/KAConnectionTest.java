package com.eldelor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eldelor.TestKeys;
import com.eldelor.ee2e.KASSLContext;
import com.eldelor.util.KAException;
import com.eldelor.util.KAOpCode;
import com.eldelor.util.KAPacket;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KAConnectionTest {
    private ServerSocket serverSocket;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private SSLContext defaultContext;

    @Before
    public void listen() throws Exception {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        defaultContext = SSLContext.getDefault();
    }

    @After
    public void close() throws Exception {
        serverSocket.close();
        executor.shutdownNow();
        SSLContext.setDefault(defaultContext);
    }

    /**
     * Accepts one connection, reads one packet, answers "ok$<records read>$" and gives the packet
     * once the peer has closed.
     */
    private Future serveOnce(final boolean multiRecord, final KASSLContext sslContext) {
        return executor.submit(new Callable() {
            public Object call() throws Exception {
                KAServerConnection conn = new KAServerConnection(serverSocket.accept());
                conn.setMultiRecord(multiRecord);
                if (sslContext != null) {
                    conn.setSecure(true);
                    conn.setContext(sslContext);
                }
                conn.connect();
                KAPacket pkt = conn.readPacket();
                conn.sendPacket(KAPacket.genPacket(pkt.getOpcode(), "ok$" + pkt.getSize() + "$"));
                try {
                    conn.readPacket();
                } catch(KAException e) {
                    return pkt;
                }
                return null;
            }
        });
    }

    private KAClientConnection client(boolean multiRecord, boolean secure) throws Exception {
        KAClientConnection conn = new KAClientConnection(serverSocket.getLocalPort());
        conn.setMultiRecord(multiRecord);
        conn.setSecure(secure);
        conn.connect();
        return conn;
    }

    @Test
    public void multiRecordPacketGoesAndIsAnswered() throws Exception {
        Future served = serveOnce(true, null);
        KAClientConnection conn = client(true, false);
        conn.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_ADD, new String[] {"user01$", "홍길동"}));
        assertArrayEquals(new String[] {"ok", "2"}, conn.readPacket().getTokens());
        conn.cleanConnection();
        KAPacket received = (KAPacket)served.get(5, TimeUnit.SECONDS);
        assertEquals(KAOpCode.OP_USR_ADD, received.getOpcode());
        Enumeration records = received.getRecords();
        assertEquals("user01$", records.nextElement());
        assertEquals("홍길동", records.nextElement());
    }

    @Test
    public void singleRecordPacketGoesAndIsAnswered() throws Exception {
        Future served = serveOnce(false, null);
        KAClientConnection conn = client(false, false);
        conn.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_VIEW, "user01$"));
        assertArrayEquals(new String[] {"ok", "1"}, conn.readPacket().getTokens());
        conn.cleanConnection();
        assertArrayEquals(new String[] {"user01"}, ((KAPacket)served.get(5, TimeUnit.SECONDS)).getTokens());
    }

    @Test
    public void closedPortFailsToConnect() throws Exception {
        int port = serverSocket.getLocalPort();
        serverSocket.close();
        try {
            new KAClientConnection(port).connect();
            fail("connected to a closed port");
        } catch(KAException e) {
            assertEquals("failed to connect to server 127.0.0.1:" + port, e.getMessage());
        }
        try {
            new KAClientConnection("127.0.0.1", port, 0, 1).connect();
            fail("connected to a closed port");
        } catch(KAException e) {
        }
        KAClientConnection secure = new KAClientConnection("127.0.0.1", port, 0, 1);
        secure.setSecure(true);
        try {
            secure.connect();
            fail("connected to a closed port");
        } catch(KAException e) {
            assertEquals(KAException.HOST_UNREACHABLE, e.getResultCode());
        }
    }

    @Test
    public void peerThatClosesIsReported() throws Exception {
        executor.submit(new Callable() {
            public Object call() throws Exception {
                serverSocket.accept().close();
                return null;
            }
        });
        try {
            client(true, false).readPacket();
            fail("read from a closed peer");
        } catch(KAException e) {
            assertEquals("disconnected by peer.", e.getMessage());
        }
    }

    @Test
    public void securePacketGoesAndIsAnswered() throws Exception {
        SSLContext.setDefault(TestKeys.context());
        Future served = serveOnce(true, new KASSLContext(TestKeys.context()));
        KAClientConnection conn = client(true, true);
        conn.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_DEL, "user01$user02$"));
        assertArrayEquals(new String[] {"ok", "1"}, conn.readPacket().getTokens());
        conn.cleanConnection();
        assertArrayEquals(new String[] {"user01", "user02"}, ((KAPacket)served.get(5, TimeUnit.SECONDS)).getTokens());
    }

    @Test
    public void untrustedServerFailsToConnect() throws Exception {
        serveOnce(true, new KASSLContext(TestKeys.context()));
        try {
            client(true, true);
            fail("trusted a certificate that the default trust store lacks");
        } catch(KAException e) {
        }
    }
}
