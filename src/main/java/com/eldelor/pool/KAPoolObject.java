/*
 * Base for pooled objects whose connect, disconnect, timeout and terminate hooks do nothing unless
 * a subclass overrides them.
 */
package com.eldelor.pool;

import com.eldelor.util.KAException;

public abstract class KAPoolObject {
    public void disConnect() throws KAException {

    }

    public void connect() throws KAException {

    }

    /**
     *
     * @param timeout int
     */
    public void setTimeout(int timeout) {
    }

    public void terminate() {

    }
}
