/*
 * Exercises load balancing and failover across two connection pools. initFOBL builds two pools
 * with identical settings for two hosts and registers both with lbFOMgr. doFOBLTest then starts
 * 100 worker threads; each asks lbFOMgr for a pool, borrows a connection, prints the pool's state
 * and returns the connection. initFOBL must run first, since the workers reach pools only through
 * lbFOMgr.
 */
package com.eldelor.test.objectpool;

import com.eldelor.net.KAClientConnection;
import com.eldelor.pool.KALBFOMgr;
import com.eldelor.pool.impl.GenericObjectPool;

import eldelor.jce.util.JCEUtil;

public class KAPoolTest {
	
	KAConnectionPoolableFactory connPoolFactory = null;
	GenericObjectPool baseObjectPool = null;
	
	/**
	 * Shared by every worker thread, which reaches it through its outer reference.
	 */
	public KALBFOMgr 		lbFOMgr = new KALBFOMgr();

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Exchange Provider Initialize
		JCEUtil.initProvider();
		
		KAPoolTest poolTest = new KAPoolTest();
		
		// Pools must be registered before any worker asks lbFOMgr for one.
		poolTest.initFOBL();
		poolTest.doFOBLTest();
	}

	
	/**
	 * Creates two object pools and registers them with the LB/FO manager.
	 */
	public void initFOBL() {
		GenericObjectPool baseObjectPool1 = null;
		GenericObjectPool baseObjectPool2 = null;

		// Make KAClientConnectionFactory object #1.
		System.out.println("create ConnectionPoolableFactory#1 Object.");
		// The host comes from the kapool.host1 property; the factory divides the 30000 and 5000 ms
		// timeouts by 1000, giving 30 and 5.
		KAConnectionPoolableFactory connPoolFactory1 = new KAConnectionPoolableFactory(System.getProperty("kapool.host1", "203.0.113.1"), 5000, 30000, 5000, true, true);
		
		System.out.println(connPoolFactory1.toString());
								
		// Object Pool 기본 정보 설정.
		GenericObjectPool.Config config = new GenericObjectPool.Config();

		config.minIdle = 3;
		config.maxIdle = 20;
		// With 100 workers and two pools capped at 20 active each, at most 40 connections are out
		// at once, so the exhausted action and maxWait decide what the other workers do.
		config.maxActive = 20;
		config.maxWait = 10000; // millisecond.
		config.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
		config.testOnBorrow = false;
		config.testOnReturn = false;
		// Idle connections become evictable after 10 s, and eviction runs every 30 s.
		config.minEvictableIdleTimeMillis = 10000;  // millisecond.
		config.timeBetweenEvictionRunsMillis = 30000; // millisecond.
		
		// Generate ObjectPool instance.
		baseObjectPool1 = new GenericObjectPool(connPoolFactory1, config);
		
		// Make KAClientConnectionFactory object #2.
		System.out.println("create ConnectionPoolableFactory#2 Object.");
		KAConnectionPoolableFactory connPoolFactory2 = new KAConnectionPoolableFactory(System.getProperty("kapool.host2", "203.0.113.2"), 5000, 30000, 5000, true, true);
		
		System.out.println(connPoolFactory2.toString());
								
		// Object Pool 기본 정보 설정.
		config = new GenericObjectPool.Config();

		config.minIdle = 3;
		config.maxIdle = 20;
		config.maxActive = 20;
		config.maxWait = 10000; // millisecond.
		config.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
		config.testOnBorrow = false;
		config.testOnReturn = false;
		config.minEvictableIdleTimeMillis = 10000;  // millisecond.
		config.timeBetweenEvictionRunsMillis = 30000; // millisecond.
		
		// Generate ObjectPool instance.
		baseObjectPool2 = new GenericObjectPool(connPoolFactory2, config);
		
		// Failover and load balancing are switched on with the RR method before the pools are
		// added.
		lbFOMgr.setFailOver(true);
		lbFOMgr.setLoadBalance(true);
		lbFOMgr.setLBMethod(KALBFOMgr.RR);
		
		lbFOMgr.addLBPool(baseObjectPool1);
		lbFOMgr.addLBPool(baseObjectPool2);
	}
	
	/**
	 * Starts the worker threads and waits an hour before closing the pool.
	 */
	public void doFOBLTest() {
		// Each of the 100 threads runs 10000 borrow cycles.
		for(int i = 0; i < 100; i++) {
			FOBLJobThread jt = new FOBLJobThread(this);
			jt.start();
		}
		
		try {
			// The main thread waits one hour (3600000 ms) and then shuts the pools down, whether
			// or not the workers have finished.
			Thread.sleep(3600000);
			lbFOMgr.shutdownPool();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	static class FOBLJobThread extends Thread {
		final KAPoolTest outer;

		FOBLJobThread(KAPoolTest test) {
			outer = test;
		}

		public void run() {
			GenericObjectPool objectPool = null;
			KAClientConnection conn = null;

			for (int i = 0; i < 10000; i++ ) {
				try {
					// 1. borrowPool
					objectPool = outer.lbFOMgr.borrowPool(this);
					Thread.sleep(100);
					
					// 2. borrow Object
					conn = (KAClientConnection) objectPool.borrowObject();
					
					System.out.println("borrowPool :: " + objectPool.debugInfo());
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					// Only a borrowed connection is returned, and conn is cleared so that a failed
					// borrow in a later cycle cannot return it again; errors on return are
					// ignored.
					if (conn !=  null) {
						try {
							objectPool.returnObject(conn);
						} catch (Exception ex) {
						}
						conn = null;
					}
				}
			}
		}
	}

	/**
	 * doFOBLTest starts only FOBLJobThread; JobThread borrows from baseObjectPool directly, not
	 * through lbFOMgr.
	 */
	static class JobThread extends Thread {
		
		final KAPoolTest outer;
		
		JobThread(KAPoolTest test) {
			outer = test;
		}
		
		public void run() {
			KAClientConnection conn = null;

			for (int i = 0; i < 100; i++ ) {
				System.out.println(outer.baseObjectPool.debugInfo());
				try {
					// 1. borrow Object
					conn = (KAClientConnection) outer.baseObjectPool.borrowObject();

					// 2. do Job
					Thread.sleep(100);
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						if (conn !=  null) {
							outer.baseObjectPool.returnObject(conn);
						}
					} catch (Exception ex) {
						// do nothing.
					}
					// Cleared each cycle for the same reason as in FOBLJobThread.
					conn = null;
				}
			}
		}
	}
	
}
