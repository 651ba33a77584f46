/*
 * Runs KALBFOMgr over pools whose factories point at loopback server sockets that the tests close
 * and reopen. The test itself is the pools' notify listener and records each BROKEN or ALIVE event
 * as a string that awaitEvent waits for. The tests check round-robin and hash choice, failover
 * when primaries break, return after recovery, and that shutdownPool ends every LiveCheck thread
 * the test started.
 */
package com.eldelor.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldelor.pool.impl.GenericObjectPool;
import com.eldelor.pool.impl.IKANotifyListener;
import com.eldelor.test.objectpool.KAConnectionPoolableFactory;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

public class KALBFOMgrTest implements IKANotifyListener {
    private Vector events = new Vector();

    /**
     * notifyAll wakes awaitEvent, which waits on this same object.
     */
    public synchronized void notifyBroken(String id, int index, int type) {
        events.add("broken " + id + " " + index + " " + type);
        notifyAll();
    }

    public synchronized void notifyAlive(String id, int index, int type) {
        events.add("alive " + id + " " + index + " " + type);
        notifyAll();
    }

    /**
     * Waits up to 10 seconds in one-second steps; wait releases the lock so the notify methods can
     * add events meanwhile.
     */
    private synchronized void awaitEvent(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end)
            wait(1000);
        assertTrue(event, events.contains(event));
    }

    private static ServerSocket listen(int port) throws Exception {
        return new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    private GenericObjectPool pool(ServerSocket server, String id, int index, int type) {
        GenericObjectPool pool = new GenericObjectPool(
            new KAConnectionPoolableFactory("127.0.0.1", server.getLocalPort(), 0, 0, false, false),
            new GenericObjectPool.Config());
        pool.setNotifyListener(this);
        pool.setID(id);
        pool.setIndex(index);
        pool.setType(type);
        return pool;
    }

    /**
     * getAllStackTraces lists only live threads, so this returns the LiveCheck threads running
     * now.
     */
    private static Vector liveChecks() {
        Vector threads = new Vector();
        Iterator it = Thread.getAllStackTraces().keySet().iterator();
        while (it.hasNext()) {
            Object thread = it.next();
            if (thread instanceof LiveCheck)
                threads.add(thread);
        }
        return threads;
    }

    /**
     * The LiveCheck threads started since before have ended.
     */
    private static void assertLiveChecksEnded(Vector before) throws Exception {
        Vector threads = liveChecks();
        threads.removeAll(before);
        for (int i = 0; i < threads.size(); i++) {
            Thread thread = (Thread)threads.get(i);
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void roundRobinFailsOverAndBack() throws Exception {
        // The snapshot is taken before any pool exists, so later live checks count as started by
        // this test.
        Vector before = liveChecks();
        ServerSocket server1 = listen(0);
        ServerSocket server2 = listen(0);
        ServerSocket server3 = listen(0);
        GenericObjectPool pool1 = pool(server1, "one", 0, KALBFOMgr.PRIMARY);
        GenericObjectPool pool2 = pool(server2, "two", 1, KALBFOMgr.PRIMARY);
        GenericObjectPool pool3 = pool(server3, "three", 0, KALBFOMgr.SECONDARY);
        KALBFOMgr mgr = new KALBFOMgr();
        mgr.setDetectInterval(1);
        mgr.setLoadBalance(true);
        mgr.setFailOver(true);
        mgr.setLBMethod(KALBFOMgr.RR);
        mgr.addLBPool(pool1);
        mgr.addLBPool(pool2);
        mgr.addFOPool(pool3);
        // Round robin starts at the second pool here and then alternates.
        assertSame(pool2, mgr.borrowPool(this));
        assertSame(pool1, mgr.borrowPool(this));
        assertSame(pool2, mgr.borrowPool(this));

        // The port is kept so that the same server address can be reopened later for recovery.
        int port1 = server1.getLocalPort();
        server1.close();
        awaitEvent("broken one 0 0");
        // Each list entry is a key followed by a comma, and the live list also includes the
        // failover pool.
        assertEquals(pool1.getKey() + ",", mgr.getBrokenPoolList());
        assertEquals(pool2.getKey() + "," + pool3.getKey() + ",", mgr.getLivePoolList());
        // With pool1 broken, every load-balanced borrow goes to pool2.
        assertSame(pool2, mgr.borrowPool(this));
        assertSame(pool2, mgr.borrowPool(this));

        server2.close();
        awaitEvent("broken two 1 0");
        // With both primaries broken, the borrow falls to the failover pool.
        assertSame(pool3, mgr.borrowPool(this));

        // Reopening the same port lets the next live check find pool1 alive again.
        server1 = listen(port1);
        awaitEvent("alive one 0 0");
        assertSame(pool1, mgr.borrowPool(this));

        mgr.shutdownPool();
        assertLiveChecksEnded(before);
        server1.close();
        server3.close();
    }

    @Test
    public void failedLiveCheckSendsFirstPoolToFailoverWithoutLoadBalancing() throws Exception {
        Vector before = liveChecks();
        ServerSocket server = listen(0);
        // This liveCheck throws instead of returning false, and the manager must still mark the
        // pool broken.
        GenericObjectPool pool1 = new GenericObjectPool(
            new KAConnectionPoolableFactory("127.0.0.1", server.getLocalPort(), 0, 0, false, false) {
                public boolean liveCheck() {
                    throw new IllegalStateException("unreachable");
                }
            }, new GenericObjectPool.Config());
        pool1.setNotifyListener(this);
        // Index and type are left at 0, hence the expected event "broken one 0 0".
        pool1.setID("one");
        GenericObjectPool pool2 = pool(server, "two", 0, KALBFOMgr.SECONDARY);
        KALBFOMgr mgr = new KALBFOMgr();
        mgr.setFailOver(true);
        // The failover pool is added before the load-balanced pool, and load balancing is never
        // turned on.
        mgr.addFOPool(pool2);
        mgr.addLBPool(pool1);
        awaitEvent("broken one 0 0");
        assertSame(pool2, mgr.borrowPool(this));
        mgr.shutdownPool();
        assertLiveChecksEnded(before);
        server.close();
    }

    @Test
    public void hashPicksPoolByKeyHash() throws Exception {
        Vector before = liveChecks();
        ServerSocket server1 = listen(0);
        ServerSocket server2 = listen(0);
        GenericObjectPool pool1 = pool(server1, "one", 0, KALBFOMgr.PRIMARY);
        GenericObjectPool pool2 = pool(server2, "two", 1, KALBFOMgr.PRIMARY);
        KALBFOMgr mgr = new KALBFOMgr(new GenericObjectPool[] {pool1, pool2}, false, true);
        mgr.setLBMethod(KALBFOMgr.HASH);
        // "a" has hashCode 97 and "b" has 98, so the expected answers agree with picking by hash
        // modulo the two pools.
        assertSame(pool2, mgr.borrowPool("a"));
        assertSame(pool1, mgr.borrowPool("b"));
        // The monitor text lists each pool as key::debugInfo on its own line, in the order the
        // pools were given.
        assertEquals(pool1.getKey() + "::" + pool1.debugInfo() + "\n" + pool2.getKey() + "::" + pool2.debugInfo() + "\n",
                     mgr.getMonitorPool());
        mgr.shutdownPool();
        assertLiveChecksEnded(before);
        server1.close();
        server2.close();
    }
}
