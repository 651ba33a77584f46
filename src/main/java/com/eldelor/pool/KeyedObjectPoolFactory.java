package com.eldelor.pool;

/**
 * A factory type interface for creating pools of instances.
 */
public interface KeyedObjectPoolFactory {

    /**
     * Create a new KeyedObjectPool.
     * @return KeyedObjectPool
     */
    public KeyedObjectPool createPool();

}
