package com.eldelor.pool.impl;

/**
 * <PRE>
 * Notify Listener.
 *
 *    [Description]
 *        Listener Interface
 *    
 * </PRE>
 */
public interface IKANotifyListener {
    /**
     * if pool is broken, notifyBroken is called.
     *
     */
    public void notifyBroken(String id, int index, int type);

    /**
     * if pool is alive, notifyAlive is called.
     *
     */
    public void notifyAlive(String id, int index, int type);
}
