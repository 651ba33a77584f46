/*
 * Keeps a bounded pool of KAPoolObject instances split into an idle vector (m_waitingPool) and a
 * borrowed vector (m_usingPool), with m_nCreatedConn counting the objects held in both. initialize
 * applies the limits from KAPool, pre-creates m_minSpare objects and starts a background thread on
 * this object. That thread sleeps m_detectionTime milliseconds at a time and then disconnects idle
 * objects beyond m_maxSpare. getPoolObject moves an object from idle to borrowed, either creating
 * one while under m_maxConn or waiting on this object's monitor, and releasePoolObject moves it
 * back and wakes one waiter. Objects come from createPoolObject, which returns null here, so a
 * subclass must supply them before initialize can succeed.
 */
package com.eldelor.pool;

import com.eldelor.util.KAException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class KAGeneralPool extends KAPool implements Runnable {
    public void setMaxConn(int max) {
        m_maxConn = max;
    } 
    public void setMaxSpare(int maxSpare) {
        m_maxSpare = maxSpare;
    } 
    public void setMinSpare(int minSpare) {
        m_minSpare = minSpare;
    } 
    public void setHost(String host) {
        m_host = host;
    } 
    public void setPort(int port) {
        m_port = port;
    } 
    public void setWaitTimeout(int timeout) {
        m_waitTimeout = timeout;
    } 
    public void setDetectionTime(int timeout) {
        m_detectionTime = timeout;
    } 

    protected Thread runner;

    /**
     * getPoolObject takes from the end of this vector and checkSpareControllers removes from the
     * front, so the most recently released object is reused first and the oldest idle one is
     * dropped first.
     */
    protected Vector m_waitingPool; //ready state connection pool
    protected Vector m_usingPool; //using state connection pool

    /**
     * Compared with m_maxConn before more objects are created, and reset to 0 by removeAll and
     * abortAll.
     */
    protected int m_nCreatedConn;
    
    /**
     * Volatile because shutdown sets it on a caller's thread while the probe thread reads it in
     * run.
     */
    protected volatile boolean terminate = false;

    protected static KAGeneralPool instance = null;
    protected static Object lock = new Object();
    
    private static Logger Loger = Logger.getLogger(KAGeneralPool.class.getName());

    public KAGeneralPool(String host, int port, int maxConn, int maxSpare, int minSpare, int waitTimeout)
    {
        m_minSpare = minSpare;
        m_maxSpare = maxSpare;
        m_maxConn = maxConn;
        m_waitTimeout = waitTimeout;
        m_host = host;
        m_port = port;
    }

    /**
     *
     * @return boolean
     */
    public boolean initialize() {
        // adjustLimits runs first, so m_minSpare is at least 1 and at least one object is created;
        // for example maxConn 10, maxSpare 0 and minSpare 0 become maxSpare 5 and minSpare 2. A
        // failed creation returns false and keeps the objects already made. The probe thread is
        // started only once, even across reInitialize.
        try
        {
            adjustLimits();
            m_waitingPool = new Vector(m_minSpare);
            m_usingPool = new Vector(m_minSpare);
            for(int i=0; i<m_minSpare; i++) //create connection
            {
                if(!addPoolObject()) return false;
            }
            if(runner == null)
            {
                runner = new Thread(this);
                runner.start();
                runner.setName("LDAP Connection POOL");
            }
            return true;
        }
        catch(Exception ex)
        {
            Loger.error("ACLIB : " + ex);
            return false;
        }
    }

    /**
     * release connection
     * @param poolObject KAPoolObject
     */
    public synchronized void releasePoolObject(KAPoolObject poolObject) {
        // When nothing is borrowed the call returns at once, and the object is not put into the
        // idle vector.
        if(m_usingPool.size() == 0)
        {
            return;
        }
        try
        {            
            m_usingPool.removeElement(poolObject);
            // The decrement and increment cancel out, because the object only moves between the
            // two vectors.
            m_nCreatedConn--;            
            m_waitingPool.addElement(poolObject);
            m_nCreatedConn++;
            // notify wakes one thread blocked in getPoolObject, which then rechecks the idle
            // vector in its loop.
            notify();
        }
        catch(Exception ex)
        {
           Loger.error("ACLIB : " + ex);
        }
    }

    /**
     * initialize builds fresh vectors, so both are replaced after removeAll has emptied them and
     * disconnected their objects.
     */
    public synchronized void reInitialize() {
        removeAll();
        initialize();
    }

    /**
     * Get a connection, waiting for a released one when the pool is exhausted.
     * @return connection
     */
    public synchronized KAPoolObject getPoolObject() {        
        KAPoolObject poolObject = null;
        try
        {
            // There are three cases: an idle object already exists; the pool is below m_maxConn
            // and a new object is added to the idle vector; or the pool is full and the caller
            // waits.
            if(m_waitingPool.isEmpty())
            {
                if(m_nCreatedConn < m_maxConn)
                {
                    if(!addPoolObject()) return null;
                }
                else
                {
                    boolean nonTimeout = false;
                    // A timeout of 0 waits without limit. Otherwise the time left is recomputed
                    // after each wakeup: with m_waitTimeout 1000 and a wakeup after 400 ms, the
                    // next wait gets 600 ms, and the loop ends once the time left reaches 0.
                    if(m_waitTimeout == 0) nonTimeout = true;
                    long start = System.currentTimeMillis();
                    long elapsedTime = 0;
                    long remaining = m_waitTimeout;
                    try
                    {
                        // The loop condition is rechecked after each wakeup, so a spurious wakeup
                        // waits again. It also ends when removeAll drops the count below
                        // m_maxConn.
                        while(m_waitingPool.isEmpty() && m_nCreatedConn >= m_maxConn)
                        {
                            if(nonTimeout)
                            {
                                wait();
                            }
                            else 
                            {
                                wait(remaining);
                                elapsedTime = System.currentTimeMillis() - start;
                                remaining = m_waitTimeout - elapsedTime;
                                if(remaining <= 0) break;
                            }
                        }
                    }
                    catch(InterruptedException ie) {}
                    // An interrupt ends the wait without any error. A pool that is still empty
                    // returns null when it is full, or adds a new object when removeAll has freed
                    // room.
                    if(m_waitingPool.isEmpty())
                    {
                        if(m_nCreatedConn >= m_maxConn) return null;
                        addPoolObject();
                    }
                }
            }
            // If no object could be added, lastElement throws on the empty vector and the catch
            // below returns null.
            poolObject = (KAPoolObject)m_waitingPool.lastElement();
            m_waitingPool.removeElement(poolObject);            
            m_usingPool.addElement(poolObject);
            return poolObject;
        }
        catch(Exception ex)
        {
            Loger.error("ACLIB : " + ex);
            return null;
        }
    }
    
    /**
     * Remove all connection.
     */
    public synchronized void removeAll() {
        // The loops run over clones so elements can be removed from the live vectors meanwhile.
        // Borrowed objects are disconnected too, even while callers still hold them. The final
        // notifyAll wakes every waiter, and each one finds the count at 0 and creates a new
        // object.
        Enumeration cons = ((Vector)m_waitingPool.clone()).elements();
        m_nCreatedConn = 0;
        while(cons.hasMoreElements())
        {
            KAPoolObject poolObject = (KAPoolObject)cons.nextElement();
            m_waitingPool.removeElement(poolObject);
            try
            {
                poolObject.disConnect();
            }
            catch(KAException ex)
            {
                Loger.error("ACLIB : " + ex);
            }                
        }
        cons = ((Vector)m_usingPool.clone()).elements();
        while(cons.hasMoreElements())
        {
            KAPoolObject poolObject = (KAPoolObject)cons.nextElement();
            m_usingPool.removeElement(poolObject);
            try
            {
                poolObject.disConnect();
            }
            catch(Exception ex)
            {
                Loger.error("ACLIB : " + ex);
            }                
        }
        notifyAll();
    }

    /**
     * Abort all connection forcefully.
     */
    public synchronized void abortAll() {
        // Unlike removeAll, this drops both vectors without disconnecting any object or waking any
        // waiter.
        Enumeration cons = m_waitingPool.elements();
        m_nCreatedConn = 0;
        m_usingPool = new Vector();
        m_waitingPool = new Vector();
    }

    /**
     * Shutdown pool.
     */
    public void shutdown() {
        // The probe thread is not interrupted, so it stops only when its current sleep of up to
        // m_detectionTime ms ends and it sees the flag.
        removeAll();
        terminate = true;
    }

    /**
     * Performs tasks of probe thread.
     */
    public void run() {
        // The thread sleeps first, so the first spare check comes one detection interval after
        // start. Throwable is caught so that a failing check does not end the thread.
        while(!terminate)
        {
            try
            {
                try
                {
                    Thread.sleep(m_detectionTime);
                }
                catch(InterruptedException ie) {}
                if(terminate)
                    break;
                checkSpareControllers();
            }
            catch(Throwable t)
            {
                Loger.error("ACLIB : " + t);
            }
        }
    }

    /**
     * Disconnect idle connections beyond maxSpare.
     */
    protected synchronized void checkSpareControllers() {
        // The idle count is created minus borrowed. With 10 created, 3 borrowed and m_maxSpare 5,
        // the idle count is 7, so the 2 oldest idle objects are removed and disconnected, and any
        // disconnect error is ignored.
        if(m_nCreatedConn - m_usingPool.size() > m_maxSpare) //when idle connection size is more than maxSpare
        {
            int toFree = m_nCreatedConn - m_usingPool.size() - m_maxSpare;
            for(int i=0; i<toFree; i++)
            {
                KAPoolObject c = (KAPoolObject)m_waitingPool.firstElement();
                m_waitingPool.removeElement(c);                
                m_nCreatedConn--;
                try
                {
                    c.disConnect();
                }
                catch(Exception e) {}
            }
        }
    }

    /**
     * Create one connection and add it to the waiting pool.
     */
    protected synchronized boolean addPoolObject() {        
        // The count grows only after a successful create, so a null result leaves the pool
        // unchanged.
        KAPoolObject poolObject = null;

        if((poolObject = createPoolObject()) == null)
        {
            return false;
        }
        
        m_waitingPool.addElement(poolObject);
        m_nCreatedConn++;
        return true;
    }

    /**
     * Returning null makes addPoolObject fail; subclasses override this to build real objects.
     */
    protected KAPoolObject createPoolObject() {
        return null;
    }

    /**
     *
     * @return HashMap
     */
    public HashMap getMonitorStatus() {
        // Values are stored as decimal strings and are read without holding the monitor.
        HashMap pro = new HashMap();
		pro.put("created", String.valueOf(m_nCreatedConn));
		pro.put("using", String.valueOf(m_usingPool.size()));
		pro.put("waiting", String.valueOf(m_waitingPool.size()));

        return pro;
    }

    /**
     *
     * @return String
     */
    public String toString() {
        // Produces class name[HOST=...,PORT=...,MaxC=...,...], with the limits appended by
        // KAPool.toString.
        StringBuffer sb = new StringBuffer();

        sb.append(this.getClass().getName()).append("[");
        sb.append("HOST=").append(this.m_host);
        sb.append(",");
        sb.append("PORT=").append(this.m_port);
        sb.append(",");
        sb.append(super.toString());
        sb.append("]");

        return sb.toString();
    }

    protected void finalize() throws Throwable {
        System.out.println("Finalized " + this.getClass().getName());
        super.finalize();
    }
}
