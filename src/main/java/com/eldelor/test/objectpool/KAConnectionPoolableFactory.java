package com.eldelor.test.objectpool;

import com.eldelor.net.KAClientConnection;
import com.eldelor.pool.PoolableObjectFactory;

public class KAConnectionPoolableFactory implements PoolableObjectFactory {
	
	private String	m_host = "127.0.0.1";
	private int		m_port = 80;
	private int		m_readTimeout = 3000;
	private int		m_connTimeout = 3000;
	
	boolean			m_isSecure = false;
	boolean			m_isMultiRecord = false;
	
	/**
	 * 
	 * @param host			Server IP
	 * @param port			Server Port
	 * @param readTimeout	SO_TIMEOUT (milliseconds)
	 * @param connTimeout	CONNECTION_TIMEOUT (milliseconds)
	 * @param isSecure		SSL or NON-SSL
	 * @param isMultiRecord Enable MultiRecord
	 */
	public KAConnectionPoolableFactory(String host, int port, int readTimeout, int connTimeout, boolean isSecure, boolean isMultiRecord) {
		m_host			= host;
		m_port			= port;
		
		// convert milliseconds to seconds (for SO_TIMEOUT)
		m_readTimeout	= readTimeout / 1000;
		
		// convert milliseconds to seconds (for CONNECTION_TIMEOUT)
		m_connTimeout	= connTimeout / 1000;
		
		m_isSecure		= isSecure;
		m_isMultiRecord = isMultiRecord;
	}
		
	/* (non-Javadoc)
	 * Makes object
	 */
	public Object makeObject() throws Exception {
		// Every call opens a new connection. If connect fails, the exception propagates and no
		// object is produced.
		KAClientConnection conn = new KAClientConnection(m_host, m_port, m_readTimeout, m_connTimeout);
		conn.setSecure(m_isSecure);
		conn.setMultiRecord(m_isMultiRecord);
		
		// Same host:port string as getKey.
		conn.setKey(m_host + ":" + m_port);
		conn.connect();		
		System.out.println("makeObject is Called.");
		return conn;
	}

	/* (non-Javadoc)
	 * Destroys object
	 */
	public void destroyObject(Object obj) throws Exception {
		KAClientConnection conn = (KAClientConnection) obj;
		conn.cleanConnection();
		System.out.println("desctoryObject is Called.");
	}

	/* (non-Javadoc)
	 * Validate Object
	 */
	public boolean validateObject(Object obj) {
		// Always true, so validation never discards a connection.
		return true;
	}

	/* (non-Javadoc)
	 * active Object
	 */
	public void activateObject(Object obj) throws Exception {

	}

	/* (non-Javadoc)
	 * passive Object
	 */
	public void passivateObject(Object obj) throws Exception {
	}
	
	/**
	 * 
	 * get Server Information (for Failover & Loadbalancing)
	 * @return Server information
	 */
	public String getKey() {		
		return m_host + ":" + m_port;
	}
	
	/**
	 * (non-Javadoc)
	 * Check Live of Server
	 */
	public boolean liveCheck() {
		// Opens a throwaway connection outside the pool. It uses read timeout 0 and always has SSL
		// and multi-record off, whatever this factory was built with.
		KAClientConnection conn = new KAClientConnection(m_host, m_port, 0, m_connTimeout);
		
		try {
			conn.setSecure(false);
			conn.setMultiRecord(false);
			
			conn.connect();
			conn.cleanConnection();
		} catch(Exception ex) {
			// Any failure while connecting or closing counts as the server being down.
			return false;
		}
		
		return true;
	}

}
