package com.eldelor.test.objectpool;

import com.eldelor.pool.impl.GenericObjectPool;

/**
 * <PRE>
 * Object Pool 운영 Event에 대한 Listener
 * </PRE>
 */

public class LBFOEventListener {
	/**
	 * Object Pool의 broken 상태 Event
	 * 
	 * @param pool
	 */
	public void notifyBroken(GenericObjectPool pool) {
	}
	
	/**
	 * Object Pool의 alive 상태 Event
	 * 
	 * @param pool
	 */
	public void notifyAlive(GenericObjectPool pool) {
	}	
}
