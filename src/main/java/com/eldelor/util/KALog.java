/*
 * Static logger. Each level method checks its own flag, adds a time stamp and a level tag, and
 * hands the line to log, which appends it to a per-day file and echoes it to standard output. The
 * constructor sets the shared directory, so it must run before anything is logged. All flags start
 * false, so until the setters turn levels on, only print writes anything.
 */
package com.eldelor.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

public class KALog implements Serializable
{
	public static int ERROR  		= 8;
	public static int EXCEPTION		= 4;
	public static int INFORMATION 	= 2;
	public static int TRACE			= 1;

	public static boolean m_bIsTrace = false;

	private static PrintWriter	log_pw;
	private static String logCreateTime = null;
	private static String logPath;
	private static int logLevel;
	private static boolean isError;
	private static boolean isException;
	private static boolean isInformation;
	private static boolean isTrace;

	public KALog( String logPath ) throws IOException {
		this.logPath = logPath;
		logLevel = ERROR + EXCEPTION + INFORMATION + TRACE;
	}

	public synchronized static void setError(boolean _isError) {
		isError = _isError;
	}

	public synchronized static void setException(boolean _isException) {
		isException = _isException;
	}

	public synchronized static void setInformation(boolean _isInformation) {
		isInformation = _isInformation;
	}

	public synchronized static void setTrace(boolean _isTrace) {
		isTrace = _isTrace;
		// m_bIsTrace is a public copy of the trace flag for other code to read.
		m_bIsTrace = _isTrace;
	}

	public static void trace(String msg) {
		
		if (!isTrace) return;

		String message = KAUtil.getCurrentTime() + "  TRACE  "+ msg;

		log( message, null );
	}

	public static void msg( String msg ) {
		if (!isInformation) return;

		String message = KAUtil.getCurrentTime() + "  INFOR  "+ msg ;

		log( message, null );
	}

	public static void excep( String errMsg ) { excep( errMsg, null ); }

	/**
	 * t must not be null, since its message is read before the null check in the three-argument
	 * form.
	 */
	public static void excep( Throwable t ) { excep( t.getMessage(), t ); }

	public static void excep( String msg, Throwable t ) {
		if (!isException) return;

		StringBuffer sb = new StringBuffer( 300 );

		sb.append(KAUtil.getCurrentTime() + "  EXCEP  "+ msg);
		log( sb.toString(), t );
	}


	public static void error( String msg ) {
		if (!isError) return;

		String message = KAUtil.getCurrentTime() + "  ERROR  "+ msg ;

		log( message, null );
	}
	
	/**
	 * print ignores every flag and adds no time stamp.
	 */
	public static void print( String msg ) {
		log( msg, null );
	}


	// appends to a daily file named <logPath>/<yyyy-MM-dd>.svr
	private synchronized static boolean log( String msg, Throwable t) {
		
		boolean result = false;
		
		try {
			String logDate = null;
			String szPath = null;

			// Only the first stack-trace line, which is the throwable's own description, is added,
			// with no separator, right after the message text.
			if (t != null) msg += throwableToString(t);
			
			// Needs KAUtil.getCurrentTime() to return at least ten characters; a shorter string
			// throws, and the catch then sends the line only to standard output.
			logDate = KAUtil.getCurrentTime().substring(0, 10);
			szPath = logPath + "/" + logDate + ".svr";

			// The writer is closed and reopened in append mode for every line, so a change of date
			// switches files with no extra state. Autoflush writes each println at once.
			if (log_pw != null)
				log_pw.close();

			log_pw = new PrintWriter(
					new FileOutputStream( szPath, true ), true );
							
			log_pw.println( msg );
			
			System.out.println( msg );
			
			return true;
			
		} catch(Exception ex) {
			// On failure the line still reaches standard output and false is returned.
			System.out.println("Failed to write log: " + ex);
			System.out.println( msg );
			return result;
		}		
	}

	private static String throwableToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter  w  = new PrintWriter(sw);
		
		if (t != null) {
			t.printStackTrace(w);
		}
		sw.flush();
		w.flush();
		return readLine(sw.toString());
	}
	
	// returns the first line of the text, or "" if there is no line break
	private static String readLine(String message) {
		if (message == null || message.length() == 0) return "";
		
		// '\r' is searched for first, so with "\r\n" endings the cut falls before both characters.
		int index = message.indexOf('\r');
		if (index == -1) index = message.indexOf('\n');
		if (index != -1) return message.substring(0, index);
		
		return "";
	}
	
	/**
	 * Closing the shared writer does not stop logging, because the next log call opens a new one.
	 */
	public void quit()
	{
		synchronized (KALog.class)
		{
			try
			{
				if(log_pw != null)  
					log_pw.close();
			}catch(Exception e){}
		}
	}
}
