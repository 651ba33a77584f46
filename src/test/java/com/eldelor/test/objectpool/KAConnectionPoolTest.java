/*
 * Exercises the generic object pool over a poolable factory that opens client connections to a
 * loopback echo server started before each test. The acceptor thread takes connections on a port
 * the OS chooses and gives each one its own thread, which echoes packets until the connection
 * raises KAException. Closing the server socket after each test ends the accept loop through
 * IOException. The tests check the pool key and the counts in debugInfo through borrow, return and
 * invalidate, then liveCheck against a closed server, then a pool built by the base factory.
 */
package com.eldelor.test.objectpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldelor.net.KAClientConnection;
import com.eldelor.net.KAServerConnection;
import com.eldelor.pool.ObjectPool;
import com.eldelor.pool.impl.GenericObjectPool;
import com.eldelor.util.KAException;
import com.eldelor.util.KAOpCode;
import com.eldelor.util.KAPacket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KAConnectionPoolTest {
    private ServerSocket serverSocket;
    private KAConnectionPoolableFactory factory;
    private Thread acceptor;

    /**
     * A loopback server that answers every single-record packet with the same packet.
     */
    @Before
    public void listen() throws Exception {
        // Port 0 lets the OS pick a free port. The socket is bound to loopback only, with a
        // backlog of 50.
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // The factory needs the chosen port, so it can only be built after the socket is bound.
        factory = new KAConnectionPoolableFactory("127.0.0.1", serverSocket.getLocalPort(), 3000, 0, false, false);
        acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final KAServerConnection conn = new KAServerConnection(serverSocket.accept());
                        conn.setMultiRecord(false);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    conn.connect();
                                    // Each packet is sent back unchanged. The loop ends only when
                                    // readPacket or sendPacket throws KAException, for example
                                    // when the client side closes.
                                    while (true)
                                        conn.sendPacket(conn.readPacket());
                                } catch(KAException e) {
                                }
                            }
                        }).start();
                    }
                } catch(IOException e) {
                }
            }
        });
        acceptor.start();
    }

    @After
    public void close() throws Exception {
        // Closing the socket makes the blocked accept throw IOException, which ends the acceptor
        // thread.
        serverSocket.close();
    }

    @Test
    public void poolLendsConnectedConnections() throws Exception {
        GenericObjectPool pool = new GenericObjectPool(factory, new GenericObjectPool.Config());
        String key = "127.0.0.1:" + serverSocket.getLocalPort();
        assertEquals(key, pool.getKey());
        KAClientConnection conn = (KAClientConnection)pool.borrowObject();
        assertEquals(key, conn.getKey());
        conn.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_VIEW, "user01$"));
        assertEquals("user01$", conn.readPacket().getRecords().nextElement());
        assertEquals("KEY=" + key + ",ACTIVE=1,IDLE=0", pool.debugInfo());
        pool.returnObject(conn);
        assertEquals("KEY=" + key + ",ACTIVE=0,IDLE=1", pool.debugInfo());
        // The idle connection is lent again, so the same instance comes back and no new one is
        // made.
        assertSame(conn, pool.borrowObject());
        pool.invalidateObject(conn);
        // Invalidating removes the connection from both counts instead of putting it back as idle.
        assertEquals("KEY=" + key + ",ACTIVE=0,IDLE=0", pool.debugInfo());
        pool.close();
    }

    @Test
    public void liveCheckFollowsTheServer() throws Exception {
        GenericObjectPool pool = new GenericObjectPool(factory, new GenericObjectPool.Config());
        assertTrue(pool.liveCheck());
        serverSocket.close();
        // the socket stops listening once the blocked accept has returned
        acceptor.join(5000);
        // The server has stopped listening, so the same pool that passed the check above now fails
        // it.
        assertFalse(pool.liveCheck());
    }

    @Test
    public void baseFactoryCreatesWorkingPool() throws Exception {
        ObjectPool pool = new KAFOBLBaseFactory(factory).createPool();
        KAClientConnection conn = (KAClientConnection)pool.borrowObject();
        conn.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_VIEW, "user02$"));
        assertEquals("user02$", conn.readPacket().getRecords().nextElement());
        pool.returnObject(conn);
        // After one borrow and one return, the pool from createPool holds exactly one idle
        // connection.
        assertEquals(1, pool.getNumIdle());
        pool.close();
    }
}
