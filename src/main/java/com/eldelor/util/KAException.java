/*
 * Carries a numeric result code and a separate detail message alongside the normal exception
 * message, and toString joins all three. Every constructor chains to the three-argument one: the
 * one- and two-argument forms reuse msg as the detail, and the no-argument form gives an empty
 * message, code -1 and a null detail.
 */
package com.eldelor.util;

import java.io.Serializable;
import java.util.Locale;

@SuppressWarnings("serial")
public class KAException extends Exception implements Serializable {
      
	private int resultCode = -1;
	private String errorMessage = null;
	private Locale m_locale = Locale.getDefault();

	/**
	 * Result codes that callers can pass as resultCode; -1 means no code was given.
	 */
	public static int POOL_WAIT_TIME_EXPIRED = 1;
	public static int DB_THERE_NO_RESULT     = 2;
	public static int HOST_UNREACHABLE       = 3;
	
	public KAException()
	{
		this("", -1, null);
	}
      
	public KAException(String msg)
	{
		this(msg,-1,msg);
	}

	public KAException(String msg, int resultCode)
	{
		this(msg, resultCode, msg);
	}
      
	public KAException(String msg, int resultCode, String errorMessage)
	{
		super(msg);
		this.resultCode = resultCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public int getResultCode()
	{
		return resultCode;
	}
	
	/**
	 * For example, msg "timeout", code 3 and detail "timeout" give "com.eldelor.util.KAException:
	 * timeout (3); timeout".
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append(super.toString())
			.append(" ("+ resultCode + ")");
		
		// A null or empty detail adds no "; " suffix, so the no-argument form ends right after "
		// (-1)".
		if(  errorMessage != null && errorMessage.length() > 0)
			buf.append("; " + errorMessage);
			
		return buf.toString();
	}
}
