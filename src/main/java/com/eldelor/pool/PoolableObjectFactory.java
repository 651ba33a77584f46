package com.eldelor.pool;

/**
 * A poolable object factory that also names its server and checks that it is alive.
 */
public interface PoolableObjectFactory extends org.apache.commons.pool.PoolableObjectFactory {

    /**
     * Server information (for Failover & Loadbalancing)
     * @return String
     */
    public String getKey();

    /**
     * Check Live of Server
     * @return boolean
     */
    public boolean liveCheck();

}
