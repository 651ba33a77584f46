package com.eldelor.pool.impl;

/**
 * <PRE>
 * Notify Listener.
 *
 *    [Discription]
 *        Listener Interface
 *    
 * </PRE>
 */
public interface IKANotifyListener {
    /**
     * if pool is broken, notifyBroken is called.
     *
     */
    public void notifyBroken(String host, int port, int maxActive);

    /**
     * if pool is alive, notifyAlive is called.
     *
     */
    public void notifyAlive(String host, int port, int maxActive);
}
