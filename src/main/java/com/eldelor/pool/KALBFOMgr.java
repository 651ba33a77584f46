/*
 * Chooses which GenericObjectPool a caller should use among load-balancing (LB) and failover (FO)
 * pools, each wrapped in a PoolData that carries an ALIVE or BROKEN status. Every LB pool gets its
 * own LiveCheck thread, which probes it and calls notifyAlive or notifyBroken on this manager when
 * its status changes; FO pools are probed once, when added. borrowPool picks an ALIVE LB pool by
 * round robin, by key hash, or by taking the first one. It falls back to the FO pools only when no
 * LB pool qualifies and failover is on. shutdownPool stops the probe threads and then closes every
 * pool.
 */
package com.eldelor.pool;

import com.eldelor.pool.impl.GenericObjectPool;
import com.eldelor.pool.impl.IKANotifyListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class KALBFOMgr {
    public static int RR = 0;
    public static int HASH = 1;
    public static int BROKEN = 0;
    public static int ALIVE = 1;
    public static int PRIMARY = 0;
    public static int SECONDARY = 1;

    /**
     * The timeout and interval are in milliseconds; a retry count of 0 means one probe per check.
     */
    public static int DEFAULT_CONN_TIMEOUT = 3000;
    public static int DEFAULT_DETECTION_INTERVAL = 10000;
    public static int DEFAULT_CONN_RETRY_TIME = 0;
    
    protected Vector m_lbList = null; //Load Balancing Pool List
    protected Vector m_foList = null; //Failover Pool List
    /**
     * Holds every PoolData from both lists, so shutdownPool can close all of them in one pass.
     */
    protected Vector m_poolList = null; //Pool List
    protected Vector m_eventListener = null; //Event Listener List

    protected boolean m_isFailOver = false;
    protected boolean m_isLoadBalance = false;
    protected int m_lbMethod = RR;
    protected int m_detectionInterval = DEFAULT_DETECTION_INTERVAL;
    protected int m_connWaitTimeout = DEFAULT_CONN_TIMEOUT;
    protected int m_connRetryTime = DEFAULT_CONN_RETRY_TIME;
    /**
     * The round-robin cursor is read and advanced only under lock in getRR, and holds the index it
     * last returned.
     */
    protected int m_rr_index = 0;
    
    /**
     * Holds one LiveCheck per LB pool, kept so shutdownPool can stop them.
     */
    private ArrayList m_detectorThreadList = new ArrayList();
    
    protected Object lock = new Object();
    
    private static Logger Loger = Logger.getLogger(KALBFOMgr.class.getName());

    public KALBFOMgr(GenericObjectPool pool) {
        this(new GenericObjectPool[]{pool}, false, false);
    }

    public KALBFOMgr() {
        this(null, false, false);
    }

    public KALBFOMgr(GenericObjectPool[] pool, boolean isFailOver,
                     boolean isLoadBalance) {
        this(pool, null, DEFAULT_CONN_TIMEOUT, DEFAULT_CONN_RETRY_TIME,
             isFailOver, isLoadBalance);
    }

    public KALBFOMgr(GenericObjectPool[] lbPools, GenericObjectPool[] foPools, int connTimeout,
                     int retryTime, boolean isFailOver, boolean isLoadBalance) {
        // A null lbPools, as passed by the no-argument constructor, throws at lbPools.length, and
        // the empty catch leaves the manager with empty lists; foPools may be null. Each LiveCheck
        // copies the timeout and retry values when it is created, so they are set before any pool
        // is added, while m_detectionInterval keeps its default.
        try {
            m_poolList = new Vector();
            m_lbList = new Vector();
            m_foList = new Vector();
            m_eventListener = new Vector();
            m_connWaitTimeout = connTimeout;
            m_connRetryTime = retryTime;
            m_isFailOver = isFailOver;
            m_isLoadBalance = isLoadBalance;

            for (int i = 0; i < lbPools.length; i++) {
                addLBPool(lbPools[i]);
            }
            if(foPools != null) {
            
                for (int i = 0; i < foPools.length; i++) {
                    addFOPool(foPools[i]);
                }
            }
        } catch (Exception e) {}
    }

    /**
     *
     * @param flag boolean
     */
    public void setFailOver(boolean flag) {
        m_isFailOver = flag;
    } 
    /**
     *
     * @param flag boolean
     */
    public void setLoadBalance(boolean flag) {
        m_isLoadBalance = flag;
    } 
    /**
     *
     * @param interval int
     */
    public void setDetectInterval(int interval) {
        // Takes seconds and stores milliseconds, so 5 becomes 5000. Like the retry and timeout
        // setters, it affects only LiveCheck threads started by later addLBPool calls.
        m_detectionInterval = interval*1000;
    } 
    /**
     *
     * @param count int
     */
    public void setRetryCount(int count) {
        m_connRetryTime = count;
    } 
    /**
     *
     * @param timeout int
     */
    public void setMaxConnectionTimeout(int timeout) {
        // Also converts seconds to milliseconds before storing.
        m_connWaitTimeout = timeout*1000;
    }   
    /**
     *
     * @param method int
     */
    public void setLBMethod(int method) {
        m_lbMethod = method;
    } 

    /**
     *
     * @return String
     */
    synchronized public String getLivePoolList() {
        // Builds a comma-terminated list of the keys of ALIVE pools, LB pools first and then FO
        // pools, such as "a,b,", or an empty string when none is ALIVE.
        StringBuffer sb = new StringBuffer();
        Iterator it = m_lbList.iterator();        
        PoolData poolData;
        while (it.hasNext()) {
            poolData = (PoolData) it.next();
            if (poolData.getStatus() == KALBFOMgr.ALIVE) {
                sb.append(poolData.getObjectPool().getKey()).append(",");
            }
        }
        it = m_foList.iterator();
        while (it.hasNext()) {
            poolData = (PoolData) it.next();
            if (poolData.getStatus() == KALBFOMgr.ALIVE) {
                sb.append(poolData.getObjectPool().getKey()).append(",");
            }
        }
        return sb.toString();
    }

    /**
     *
     * @return String
     */
    public String getBrokenPoolList() {
        // Same format as getLivePoolList, but for BROKEN pools, and it runs without the monitor.
        StringBuffer sb = new StringBuffer();
        Iterator it = m_lbList.iterator();
        PoolData poolData;
        while (it.hasNext()) {
            poolData = (PoolData) it.next();
            if (poolData.getStatus() == KALBFOMgr.BROKEN) {
                sb.append(poolData.getObjectPool().getKey()).append(",");
            }
        }
        it = m_foList.iterator();
        while (it.hasNext()) {
            poolData = (PoolData) it.next();
            if (poolData.getStatus() == KALBFOMgr.BROKEN) {
                sb.append(poolData.getObjectPool().getKey()).append(",");
            }
        }
        return sb.toString();
    }

    /**
     *
     * @param pool GenericObjectPool
     */
    public void addLBPool(GenericObjectPool pool) {
        // The pool joins both lists before its probe thread starts, and that thread takes the
        // current interval, retry count and timeout. A failure is logged, and the pool may already
        // be listed by then.
        PoolData poolData;
        LiveCheck liveCheck;
        try {
            poolData = new PoolData();
            poolData.setObjectPool(pool);
            m_poolList.addElement(poolData);
            m_lbList.addElement(poolData);

            liveCheck = new LiveCheck(this, poolData, m_detectionInterval, m_connRetryTime,
                                      m_connWaitTimeout);
            liveCheck.start();
            m_detectorThreadList.add(liveCheck);
        } catch (Exception ex) {
            Loger.error("ACLIB : " + ex);
        }
    } 
    /**
     *
     * @param pool GenericObjectPool
     */
    public void addFOPool(GenericObjectPool pool) {
        // No LiveCheck thread is started for an FO pool. Its status becomes BROKEN only when this
        // single liveCheck call returns false; otherwise it stays as PoolData set it.
        PoolData poolData;
        try {
            poolData = new PoolData();
            poolData.setObjectPool(pool);
            m_poolList.addElement(poolData);
            m_foList.addElement(poolData);
            if(pool.liveCheck() == false)
            {
                poolData.setStatus(KALBFOMgr.BROKEN);
            }
        } catch (Exception ex) {
            Loger.error("ACLIB : " + ex);
        }
    }


    /**
     *
     * @param obj Object
     * @return GenericObjectPool
     */
    public GenericObjectPool borrowPool(Object obj) {
        // obj is used only as the hash key when load balancing by HASH.
        int index = 0;
        PoolData poolData = null;

        if (m_isLoadBalance) {
            if (m_lbMethod == KALBFOMgr.RR) {
                index = getRR();
            } 
            else if (m_lbMethod == KALBFOMgr.HASH) {
                index = getHASH(obj);
            }            
        } 
        else if (m_lbList.size() == 0 || ((PoolData)m_lbList.get(0)).getStatus() != KALBFOMgr.ALIVE) {
            index = -1;
        }
        
        // With load balancing off, the first LB pool is used while it is ALIVE. index stays 0 when
        // the method is neither RR nor HASH, and that pool is then returned without a status check.
        // -1 means no live LB pool was found, and only then is failover used.
        if (index != -1) {
            poolData = (PoolData)m_lbList.get(index);
            return poolData.getObjectPool();
        } 

        if(m_isFailOver) {
            if(m_foList.size() == 0)
                return null;
            // Failover returns the first ALIVE FO pool, or the first FO pool when none is ALIVE.
            for (int i = 0; i < m_foList.size(); i++) {
                poolData = (PoolData)m_foList.get(i);
                if (poolData.getStatus() == KALBFOMgr.ALIVE)
                    return poolData.getObjectPool();
            }
            poolData = (PoolData)m_foList.get(0);
            return poolData.getObjectPool();
        } 
        else {
            return null;
        } 
    }


    public void shutdownPool() {
        PoolData poolData = null;

        try {
            // Each probe thread is told to quit before any pool is closed. Each close error is
            // logged and the loop moves on, so both LB and FO pools are attempted.
            Iterator it = m_detectorThreadList.iterator();
            while (it.hasNext()) {
                ((LiveCheck) it.next()).quit();
            }
            Enumeration en = m_poolList.elements();
            while (en.hasMoreElements()) {
                poolData = (PoolData) en.nextElement();
                try {
                    poolData.getObjectPool().close();
                } catch (Exception ex) {
                    Loger.error("ACLIB : " + ex);
                }
            } 
        } catch (Exception e) {
        }
    } 

    /**
     *
     * @return int
     */
    private int getRR() {
        // Advances the cursor at most size times and checks the pool at each new position. With 3
        // pools and the cursor at 2, it tries 0, then 1, then 2, and returns the first ALIVE
        // index; it returns -1 when none is ALIVE or the list is empty.
        int index = 0;
        int size = m_lbList.size();
        PoolData poolData = null;

        synchronized (lock) {
            for (int i = 0; i < size; i++) {
                index = ++m_rr_index;
                m_rr_index = index % size;
                poolData = (PoolData) m_lbList.get(m_rr_index);
                if (poolData.getStatus() == KALBFOMgr.ALIVE) {
                    return m_rr_index;
                } 
            }
            return -1;
        }
    } 

    /**
     *
     * @param keyID Object
     * @return int
     */
    private int getHASH(Object keyID) {
        // Masking the sign bit keeps the index non-negative; a key hash of 10 with 4 LB pools
        // selects index 2. A BROKEN hashed pool gives -1 rather than another LB pool, so
        // borrowPool moves on to failover.
        if (m_lbList.size() == 0)
            return -1;
        int hash = keyID.hashCode();
        int index = (hash & 0x7FFFFFFF) % m_lbList.size();
        PoolData poolData = (PoolData) m_lbList.get(index);

        if (poolData.getStatus() == KALBFOMgr.ALIVE) {
            return index;
        } 
        else {
            return -1;
        } 
    } 

    /**
     *
     * @param poolData PoolData
     */
    synchronized public void notifyAlive(PoolData poolData) {
        IKANotifyListener listener = null;
        GenericObjectPool pool = null;
        String id = null;
        int index = 0; //index number
        int type = 0;
        try {
            // The status is set before the listener runs, so the pool counts as ALIVE even if the
            // listener throws; its exceptions are swallowed. This method and notifyBroken share
            // the monitor, so changes from different LiveCheck threads apply one at a time.
            poolData.setStatus(KALBFOMgr.ALIVE);

            pool = poolData.getObjectPool();
            listener = pool.getNotifyListener();

            if (listener != null) {
                id = pool.getID();
                index = pool.getIndex();
                type = pool.getType();
                listener.notifyAlive(id, index, type);
            }
        } catch (Exception e) {
        }
    } 


    /**
     *
     * @param poolData PoolData
     */
    synchronized public void notifyBroken(PoolData poolData) {
        IKANotifyListener listener = null;
        GenericObjectPool pool = null;
        int index = 0; //index number
        int type = 0;

        try {
            // The pool is cleared before it is marked BROKEN. The listener then gets the same id,
            // index and type values that notifyAlive sends.
            poolData.getObjectPool().clear();
            poolData.setStatus(KALBFOMgr.BROKEN);

            pool = poolData.getObjectPool();
            listener = pool.getNotifyListener();

            if (listener != null) {
                String id = pool.getID();
                index = pool.getIndex();
                type = pool.getType();
                listener.notifyBroken(id, index, type);
            }
        } catch (Exception e) {
        }
    }

    /**
     *
     * @return HashMap
     */
    public HashMap getMonitorStatus() {
        // Reports counts only, as strings, and the keys "LB=" and "FO=" include the equals sign.
        HashMap map = new HashMap();

        map.put("total", String.valueOf(m_lbList.size() + m_foList.size()));
        map.put("LB=", String.valueOf(m_lbList.size()));
        map.put("FO=", String.valueOf(m_foList.size()));

        return map;
    }

    /**
     *
     * @return String
     */
    synchronized public String getMonitorPool() {
        // Writes one line per pool, LB pools first and then FO pools, as key::debugInfo.
        StringBuffer sb = new StringBuffer();
        Iterator it = m_lbList.iterator();
        PoolData poolData;
        while (it.hasNext()) {
            poolData = (PoolData) it.next();
            sb.append(poolData.getObjectPool().getKey()).append("::");
            sb.append(poolData.getObjectPool().debugInfo()).append("\n");
        }

        it = m_foList.iterator();
        while (it.hasNext()) {
            poolData = (PoolData) it.next();
            sb.append(poolData.getObjectPool().getKey()).append("::");
            sb.append(poolData.getObjectPool().debugInfo()).append("\n");
        }
        return sb.toString();
    }

    /**
     *
     * @return String
     */
    public String toString() {
        // Produces text such as FO=true,LB=true,LBM=0,CWT=3000,DET=10000,CRT=0, with LBM included
        // only when load balancing is on.
        StringBuffer sb = new StringBuffer();

        sb.append("FO=").append(m_isFailOver);
        sb.append(",");
        sb.append("LB=").append(m_isLoadBalance);
        sb.append(",");
        if (m_isLoadBalance) {
            sb.append("LBM=").append(m_lbMethod); //0:RR, 1:HASH
            sb.append(",");
        }
        sb.append("CWT=").append(m_connWaitTimeout);
        sb.append(",");
        sb.append("DET=").append(m_detectionInterval);
        sb.append(",");
        sb.append("CRT=").append(m_connRetryTime);

        return sb.toString();
    }
}
