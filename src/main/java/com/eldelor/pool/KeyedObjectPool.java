package com.eldelor.pool;

/**
 * A keyed pool of instances.
 */
public interface KeyedObjectPool extends org.apache.commons.pool.KeyedObjectPool {
}
