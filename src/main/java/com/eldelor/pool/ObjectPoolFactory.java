package com.eldelor.pool;

/**
 * A factory type interface for creating pools of instances.
 */
public interface ObjectPoolFactory {

    /**
     * Create a new ObjectPool.
     * @return ObjectPool
     */
    public ObjectPool createPool();

}
