/*
 * Background thread that probes one pool's liveness at a fixed interval and reports changes to its
 * KALBFOMgr. Each round retries the probe and then calls notifyAlive or notifyBroken only when the
 * result differs from the recorded status. quit stops the loop.
 */
package com.eldelor.pool;

class LiveCheck extends Thread{
    private KALBFOMgr m_poolMgr = null;
    private PoolData m_poolData = null;
    private volatile boolean terminate = false;
    private int m_detectionInterval = 0;
    private int m_connRetryTime = 0;
    private int m_connWaitTimeout;
    
    /**
     * 
     * @param poolMgr KALBFOMgr
     * @param poolData PoolData
     * @param detectionInterval int
     * @param connRetryTime int
     * @param connWaitTimeout int
     */
    public LiveCheck(KALBFOMgr poolMgr, PoolData poolData, int detectionInterval, int connRetryTime, int connWaitTimeout) {
        m_poolMgr = poolMgr;
        m_poolData = poolData;
        m_detectionInterval = detectionInterval;
        m_connRetryTime = connRetryTime;
        m_connWaitTimeout = connWaitTimeout;
    }
    
    public void run() {
        // The thread probes first and then sleeps, so the first check runs as soon as it starts.
        while (!terminate) {
            liveChecks();
            try {
                Thread.sleep(m_detectionInterval);
            } catch (InterruptedException e) {
            }
        }
    }
    
    private void liveChecks() {
        String host = null;
        int port = 0;
        boolean isLive = true;
        
        // m_connRetryTime counts retries, so 2 allows up to 3 probes. An exception counts as a
        // failed probe, and the first success ends the loop.
        for(int i=0; i<m_connRetryTime + 1; i++)
        {
            try     
            {
                isLive = m_poolData.getObjectPool().liveCheck();
            }
            catch(Exception e)
            {
                isLive = false;
            }
            
            if(isLive) break;
        }
        
        // Only transitions are reported: an ALIVE pool that passes, or a BROKEN pool that fails,
        // triggers no call.
        if(isLive) //connect status, live pool
        {
            if(m_poolData.getStatus() == KALBFOMgr.BROKEN)
                m_poolMgr.notifyAlive(m_poolData);
        }
        else //disconnect, broken pool
        {
            if(m_poolData.getStatus() == KALBFOMgr.ALIVE)
                m_poolMgr.notifyBroken(m_poolData);
        }
    }
    
    public void quit() {
        // The interrupt cuts the sleep short, so the thread exits without waiting out the
        // interval.
        terminate = true; 
        this.interrupt();
    }
}
