package com.eldelor.pool;

/**
 * A pool of instances.
 */
public interface ObjectPool extends org.apache.commons.pool.ObjectPool {
}
