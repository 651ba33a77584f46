/*
 * Drives KAGeneralPool with pool objects whose disConnect only counts calls, checking the created,
 * using and waiting counts from getMonitorStatus. The tests cover waiting at maxConn until a
 * release or a timeout, trimming idle objects above maxSpare, and shutdown disconnecting every
 * object.
 */
package com.eldelor.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class KAGeneralPoolTest {
    /**
     * Incremented by each disConnect, so tests can count the objects the pool has dropped.
     */
    private int disconnected = 0;

    private KAGeneralPool pool(int maxConn, int maxSpare, int minSpare, int waitTimeout) {
        // createPoolObject is overridden, so no object made by this pool opens a connection to the
        // host and port given here.
        return new KAGeneralPool("127.0.0.1", 389, maxConn, maxSpare, minSpare, waitTimeout) {
            protected KAPoolObject createPoolObject() {
                return new KAPoolObject() {
                    public void disConnect() {
                        disconnected++;
                    }
                };
            }
        };
    }

    /**
     * The monitor map holds the counts as strings, so the expected ints are converted before
     * comparing.
     */
    private static void assertStatus(KAGeneralPool pool, int created, int using, int waiting) {
        HashMap status = pool.getMonitorStatus();
        assertEquals(String.valueOf(created), status.get("created"));
        assertEquals(String.valueOf(using), status.get("using"));
        assertEquals(String.valueOf(waiting), status.get("waiting"));
    }

    @Test
    public void getWaitsAtMaxConnUntilRelease() throws Exception {
        final KAGeneralPool pool = pool(2, 2, 1, 200);
        assertTrue(pool.initialize());
        // initialize creates minSpare objects, here 1, and leaves them waiting.
        assertStatus(pool, 1, 0, 1);
        KAPoolObject first = pool.getPoolObject();
        assertNotNull(pool.getPoolObject());
        // The second get creates a new object, which reaches maxConn 2 with both objects in use.
        assertStatus(pool, 2, 2, 0);

        long start = System.currentTimeMillis();
        // At maxConn, a get waits for the 200 ms wait timeout and returns null; the 190 ms bound
        // allows for timer granularity.
        assertNull(pool.getPoolObject());
        assertTrue(System.currentTimeMillis() - start >= 190);

        pool.setWaitTimeout(10000);
        final KAPoolObject[] got = new KAPoolObject[1];
        Thread waiter = new Thread(new Runnable() {
            public void run() {
                got[0] = pool.getPoolObject();
            }
        });
        waiter.start();
        // The release must happen while the waiter is blocked in its timed wait, which is why the
        // loop polls the thread state first.
        while (waiter.getState() != Thread.State.TIMED_WAITING)
            Thread.sleep(10);
        pool.releasePoolObject(first);
        waiter.join(5000);
        // The released object is handed straight to the waiting thread.
        assertSame(first, got[0]);
        pool.shutdown();
    }

    @Test
    public void spareCheckDisconnectsIdleAboveMaxSpare() {
        KAGeneralPool pool = pool(3, 1, 1, 200);
        assertTrue(pool.initialize());
        KAPoolObject a = pool.getPoolObject();
        KAPoolObject b = pool.getPoolObject();
        KAPoolObject c = pool.getPoolObject();
        pool.releasePoolObject(a);
        pool.releasePoolObject(b);
        pool.releasePoolObject(c);
        assertStatus(pool, 3, 0, 3);
        // Three objects are waiting with maxSpare 1, so the check disconnects two and keeps one.
        pool.checkSpareControllers();
        assertEquals(2, disconnected);
        assertStatus(pool, 1, 0, 1);
        pool.shutdown();
    }

    @Test
    public void shutdownDisconnectsEveryWaitingAndUsingObject() {
        KAGeneralPool pool = pool(4, 4, 2, 200);
        assertTrue(pool.initialize());
        KAPoolObject a = pool.getPoolObject();
        KAPoolObject b = pool.getPoolObject();
        pool.getPoolObject();
        pool.getPoolObject();
        pool.releasePoolObject(a);
        pool.releasePoolObject(b);
        // Four objects were created: two are in use and two were released to waiting.
        assertStatus(pool, 4, 2, 2);
        pool.shutdown();
        // Shutdown disconnects the objects still in use as well as the waiting ones, four in all.
        assertEquals(4, disconnected);
        assertStatus(pool, 0, 0, 0);
    }
}
