package com.eldelor.pool;

import java.util.HashMap;

public abstract class KAPool {
    final static public int BROKEN = 0;
    final static public int ALIVE = 1;
    final static public int READY = 2;
    final static public int RR = 0;
    final static public int HASH = 1;

    protected int m_minSpare = 0;
    protected int m_maxSpare = 0;
    protected int m_maxConn = 0;
    /**
     * In milliseconds, as the WT(ms) label in toString shows.
     */
    protected int m_waitTimeout = 1000;
    protected int m_detectionTime = 10000;
    protected String m_host = "127.0.0.1";
    protected int m_port = 389;
    protected int m_poolStatus = ALIVE;//1:alive, 2:ready, 0:broken
    protected int m_id = 0;

    /**
     *
     * @param index int
     */
    public void setID(int index) {
        m_id = index;
    } 
    /**
     *
     * @return int
     */
    public int getID() {
        return m_id;
    } 

    /**
     *
     * @param status int
     */
    public void setStatus(int status) {
        m_poolStatus = status;
    } 

    /**
     *
     * @return int
     */
    public int getStatus() {
        return m_poolStatus;
    } 

    /**
     *
     * @return boolean
     */
    protected boolean initialize() {
        return false;
    }    

    protected synchronized void reInitialize() {

    }
    
    /**
     *
     * @return KAPoolObject
     */
    protected synchronized KAPoolObject getPoolObject() {
        return null;
    }

    protected synchronized void releasePoolObject(KAPoolObject connection) {

    }

    /**
     * The limits are fixed in order, maxConn first, then maxSpare, then minSpare, each clamped
     * against the one before it. maxConn 1, maxSpare 0 and minSpare 0 become 1, 1 and 1. maxConn
     * 8, maxSpare 20 and minSpare 0 become maxSpare 8 and then minSpare 4.
     */
    protected synchronized void adjustLimits() {
        if(m_maxConn <= 0)
            m_maxConn = 1;
        if(m_maxSpare >= m_maxConn)
            m_maxSpare = m_maxConn;
        if(m_maxSpare <= 0)
            if(1 == m_maxConn)
                m_maxSpare = 1;
            else
                m_maxSpare = m_maxConn/2;
        if(m_minSpare > m_maxSpare)
            m_minSpare = m_maxSpare;
        if(m_minSpare <= 0)
            if(1 == m_maxSpare)
                m_minSpare = 1;
            else
                m_minSpare = m_maxSpare/2;
    }

    /**
     *
     * @return String
     */
    public String getHost() {
        return m_host;
    } 

    /**
     *
     * @return int
     */
    public int getPort() {
        return m_port;
    } 

    /**
     *
     * @return HashMap
     */
    protected HashMap getMonitorStatus() {
        return new HashMap();
    }

    protected synchronized void removeAll() {

    }

    protected synchronized void abortAll() {

    }

    /**
     *
     * @return String
     */
    public String toString() {
        // Subclass toString output, such as KAGeneralPool's, embeds this text.
        StringBuffer sb = new StringBuffer();

        sb.append("MaxC=").append(this.m_maxConn);
        sb.append(",");
        sb.append("MaxS=").append(this.m_maxSpare);
        sb.append(",");
        sb.append("MinS=").append(this.m_minSpare);
        sb.append(",");
        sb.append("WT(ms)=").append(this.m_waitTimeout);
        sb.append(",");
        sb.append("DT(ms)=").append(this.m_detectionTime);
        return sb.toString();
    }



}
