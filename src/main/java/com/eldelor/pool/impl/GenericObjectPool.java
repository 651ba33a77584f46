/*
 * Extends the commons GenericObjectPool with the package's own factory. getKey and liveCheck
 * forward to that factory so that KALBFOMgr can name a pool and test its server. The pool also
 * carries a listener, an id, an index and a type, which are handed back to the listener when the
 * pool turns BROKEN or ALIVE.
 */
package com.eldelor.pool.impl;

import com.eldelor.pool.ObjectPool;
import com.eldelor.pool.PoolableObjectFactory;

/**
 * Commons pool over a PoolableObjectFactory, with the server key, live check and the listener
 * that KALBFOMgr tells of the pool turning BROKEN or ALIVE.
 */
public class GenericObjectPool extends org.apache.commons.pool.impl.GenericObjectPool
                               implements ObjectPool {
    /**
     * Kept under the package's own factory type because the commons superclass does not expose
     * getKey or liveCheck.
     */
    private PoolableObjectFactory m_factory = null;
    private IKANotifyListener m_listener = null;
    /**
     * The id, index and type are set by the owner and are handed to the listener; a test listener
     * records them as, for example, "broken one 0 0".
     */
    private String m_id = null;
    private int m_index = 0;
    private int m_type = 0;

    public GenericObjectPool(PoolableObjectFactory factory, GenericObjectPool.Config config) {
        super(factory, config);
        m_factory = factory;
    }

    public String getKey() {
        return m_factory.getKey();
    }

    public boolean liveCheck() {
        return m_factory.liveCheck();
    }

    /**
     * Gives, for example, KEY=<key>,ACTIVE=2,IDLE=1 for a pool with two borrowed objects and one
     * idle object.
     */
    public String debugInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("KEY=").append(getKey());
        sb.append(",ACTIVE=").append(getNumActive());
        sb.append(",IDLE=").append(getNumIdle());
        return sb.toString();
    }

    public void setNotifyListener(IKANotifyListener listener) {
        m_listener = listener;
    }

    public IKANotifyListener getNotifyListener() {
        return m_listener;
    }

    public void setID(String id) {
        m_id = id;
    }

    public String getID() {
        return m_id;
    }

    public void setIndex(int index) {
        m_index = index;
    }

    public int getIndex() {
        return m_index;
    }

    public void setType(int type) {
        m_type = type;
    }

    public int getType() {
        return m_type;
    }
}
