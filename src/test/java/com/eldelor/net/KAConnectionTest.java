/*
 * Tests KAClientConnection against a KAServerConnection running on one executor thread on a
 * loopback port. They cover single- and multi-record packets, connect failures and timeouts,
 * reconnecting after the peer closes, and the TLS path. The secure tests swap the JVM default
 * SSLContext, and @After puts it back.
 */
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
import java.net.Socket;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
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
    /**
     * A single thread runs the submitted tasks one after another, so in the reconnect test the
     * second serveOnce starts accepting only after the first task has closed its socket.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private SSLContext defaultContext;

    @Before
    public void listen() throws Exception {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Saved because securePacketGoesAndIsAnswered and secureReadErrorClosesTheConnection
        // replace the default context, which the client side relies on.
        defaultContext = SSLContext.getDefault();
    }

    @After
    public void close() throws Exception {
        // Closing the server socket first makes any accept still blocked in a task throw, so
        // shutdownNow can end that task.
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
                // The answer reports the record count; for example, a packet with two records is
                // answered "ok$2$".
                conn.sendPacket(KAPacket.genPacket(pkt.getOpcode(), "ok$" + pkt.getSize() + "$"));
                try {
                    // This second read keeps the server open until the client has read the answer
                    // and closed its side.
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
        // The first record contains a $ and the second has non-ASCII characters; the asserts below
        // check that both arrive unchanged as two separate records.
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
        // The single record "user01$" is answered "ok$1$", and the server's tokens for it are just
        // user01.
        conn.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_VIEW, "user01$"));
        assertArrayEquals(new String[] {"ok", "1"}, conn.readPacket().getTokens());
        conn.cleanConnection();
        assertArrayEquals(new String[] {"user01"}, ((KAPacket)served.get(5, TimeUnit.SECONDS)).getTokens());
    }

    @Test
    public void closedPortFailsToConnect() throws Exception {
        int port = serverSocket.getLocalPort();
        // Nothing listens on the port after this, so every connect below must fail.
        serverSocket.close();
        try {
            new KAClientConnection(port).connect();
            fail("connected to a closed port");
        } catch(KAException e) {
            assertEquals("failed to connect to server 127.0.0.1:" + port, e.getMessage());
        }
        try {
            // Here the connect timeout is 1, and either a refusal or a timeout counts as a pass,
            // so the message is not checked.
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
            // The secure path must report the TCP failure with the unreachable-host result code,
            // not the generic -1.
            assertEquals(KAException.HOST_UNREACHABLE, e.getResultCode());
        }
    }

    @Test
    public void connectThatEndsAfterTheTimeoutIsClosed() throws Exception {
        // The backlog of 1 together with the two queued sockets leaves the third connect
        // unanswered past its 1 ms timeout.
        ServerSocket full = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket queued1 = new Socket("127.0.0.1", full.getLocalPort());
        Socket queued2 = new Socket("127.0.0.1", full.getLocalPort());
        try {
            new KAClientConnection("127.0.0.1", full.getLocalPort(), 0, 1).connect();
            fail("connected through a full backlog");
        } catch(KAException e) {
            assertEquals("connect timeout, 127.0.0.1 might be unreachable", e.getMessage());
        }
        // Accepting the two queued sockets frees the queue, so the connect that timed out can
        // finish at the TCP level.
        full.accept().close();
        full.accept().close();
        full.setSoTimeout(10000);
        Socket late = full.accept();
        late.setSoTimeout(10000);
        // The late connection must already be closed by the client, so the first read sees end of
        // stream; the 10-second timeouts keep the test from hanging if it is not.
        assertEquals(-1, late.getInputStream().read());
        late.close();
        queued1.close();
        queued2.close();
        full.close();
    }

    @Test
    public void peerThatClosesIsReportedAndConnectionReconnects() throws Exception {
        executor.submit(new Callable() {
            public Object call() throws Exception {
                // The server accepts and closes at once, so the client's read finds the peer gone.
                serverSocket.accept().close();
                return null;
            }
        });
        KAClientConnection conn = client(true, false);
        try {
            conn.readPacket();
            fail("read from a closed peer");
        } catch(KAException e) {
            assertEquals("disconnected by peer.", e.getMessage());
        }
        Future served = serveOnce(true, null);
        // The same connection object connects again after the failure and must work normally.
        conn.connect();
        conn.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_VIEW, "user01$"));
        assertArrayEquals(new String[] {"ok", "1"}, conn.readPacket().getTokens());
        conn.cleanConnection();
        // get rethrows any server-side failure, and it waits until the server has finished.
        served.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void securePacketGoesAndIsAnswered() throws Exception {
        // The client uses the default context, which must trust the test key for the handshake to
        // succeed.
        SSLContext.setDefault(TestKeys.context());
        Future served = serveOnce(true, new KASSLContext(TestKeys.context()));
        KAClientConnection conn = client(true, true);
        // The one record "user01$user02$" is answered "ok$1$", while the server splits it into two
        // tokens.
        conn.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_DEL, "user01$user02$"));
        assertArrayEquals(new String[] {"ok", "1"}, conn.readPacket().getTokens());
        conn.cleanConnection();
        assertArrayEquals(new String[] {"user01", "user02"}, ((KAPacket)served.get(5, TimeUnit.SECONDS)).getTokens());
    }

    @Test
    public void secureReadErrorClosesTheConnection() throws Exception {
        SSLContext.setDefault(TestKeys.context());
        Future served = serveOnce(true, new KASSLContext(TestKeys.context()));
        KAClientConnection conn = new KAClientConnection("127.0.0.1", serverSocket.getLocalPort(), 1);
        conn.setSecure(true);
        conn.connect();
        try {
            // Nothing is ever sent to the client, so this read must fail.
            conn.readPacket();
            fail("read a packet that was never sent");
        } catch(KAException e) {
        }
        try {
            // The server's first readPacket must throw, which reaches get as an
            // ExecutionException; this shows that the client's read error closed the connection.
            served.get(5, TimeUnit.SECONDS);
            fail("the server read a packet");
        } catch(ExecutionException e) {
        }
    }

    @Test
    public void untrustedServerFailsToConnect() throws Exception {
        // The default context here is the JVM's own, restored by @After, so it does not trust the
        // self-signed server key.
        serveOnce(true, new KASSLContext(TestKeys.context()));
        try {
            client(true, true);
            fail("trusted a certificate that the default trust store lacks");
        } catch(KAException e) {
        }
    }
}
