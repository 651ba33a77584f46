package com.eldelor.test.objectpool;

import com.eldelor.pool.PoolableObjectFactory;
import com.eldelor.pool.impl.GenericObjectPoolFactory;

/**
 * Object Pool 객체의 Life Cycle을 관리하는 기본 Factory 객체입니다.
 */
public class KAFOBLBaseFactory extends GenericObjectPoolFactory {

	/**
	 * 생성자
	 * @param factory
	 */
	public KAFOBLBaseFactory(PoolableObjectFactory factory) {
		super(factory);
	}
	
	/**
	 * These bodies are empty, so calling them has no effect.
	 */
	public void createObjectPool() {
		
	}
	
	public void initializeObjectPool() {
		
	}
	
	public void shutdownObjectPool() {
		
	}
}
