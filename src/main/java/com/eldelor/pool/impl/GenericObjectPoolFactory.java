/*
 * Builds a new GenericObjectPool on each createPool call, always with the one factory given at
 * construction and a default Config.
 */
package com.eldelor.pool.impl;

import com.eldelor.pool.ObjectPool;
import com.eldelor.pool.ObjectPoolFactory;
import com.eldelor.pool.PoolableObjectFactory;

/**
 * Creates GenericObjectPools over one factory, with the default Config.
 */
public class GenericObjectPoolFactory implements ObjectPoolFactory {
    private PoolableObjectFactory m_factory = null;

    public GenericObjectPoolFactory(PoolableObjectFactory factory) {
        m_factory = factory;
    }

    public ObjectPool createPool() {
        // Every pool made here shares m_factory, so all of them report the same key and live
        // check.
        return new GenericObjectPool(m_factory, new GenericObjectPool.Config());
    }
}
