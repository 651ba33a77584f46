package com.eldelor.pool;

import com.eldelor.pool.impl.GenericObjectPool;

/**
 * A pool in KALBFOMgr and its status, ALIVE until a check finds it BROKEN.
 */
public class PoolData {
    private GenericObjectPool m_objectPool = null;
    private int m_status = KALBFOMgr.ALIVE;

    public void setObjectPool(GenericObjectPool pool) {
        m_objectPool = pool;
    }

    public GenericObjectPool getObjectPool() {
        return m_objectPool;
    }

    public void setStatus(int status) {
        m_status = status;
    }

    public int getStatus() {
        return m_status;
    }
}
