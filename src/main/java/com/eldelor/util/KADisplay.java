package com.eldelor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class KADisplay {
	public static int Col      = 0;
	public static int Row      = 0;

	public static int displayLine = 0;
	private static Logger Loger = Logger.getLogger(KADisplay.class);

	public static void displayError(String caption, String msg)
	{
		// On Windows the message goes to a dialog. Elsewhere it is printed centred two rows below
		// displayLine.
		if ( System.getProperty( "os.name" ).startsWith( "Windows" ) )
			JOptionPane.showConfirmDialog (null, msg, caption, JOptionPane.DEFAULT_OPTION);
		else 
		{
			LineClear(displayLine+2);
			int space = getSpace(msg);
			GotoXY(space+1, displayLine+2);
			// Black background and red text, then a reset so later output is not coloured.
			System.out.print("\u001b[40m\u001b[31m" + msg + "\u001b[0m" + "\r\n\r\n");
		}
	}

	public static void GetTermSize() {
		try  {
			String  ln = null;
			int rows = 0;
			int cols = 0;

			StringBuffer sb = new StringBuffer();
			Process proc = null;
			BufferedReader br = null;
			// A new private temp file, never a fixed name that another user could link elsewhere.
			File tt = File.createTempFile("stty", null);

			try {
				Runtime runtime = Runtime.getRuntime();
				// stty is pointed at /dev/tty so it reads the controlling terminal, and its output
				// goes to the temp file, whose path is passed as $0. The process's own stdout is
				// usually empty, so the echo loop below prints nothing in the normal case.
				proc = runtime.exec(new String[]{"/bin/sh","-c","stty -a < /dev/tty > \"$0\"", tt.getPath()});
				br= new BufferedReader(new InputStreamReader(proc.getInputStream()));

			    while ( (ln=br.readLine()) != null ) {
			        System.out.println(ln);
			    }

				proc.waitFor();
				
			} catch(Exception ex) {
				Loger.error("EXCEP :: ", ex);
			}

			if (tt.length() != 0) {
				BufferedReader bs = new BufferedReader(new FileReader(tt));

				try {
				    while ((ln = bs.readLine()) != null) {
						// stty output may use English ("rows"/"columns") or Korean ("행"/"열") labels
						for (int i = 0; i < 2; i++) {
							if (ln.indexOf("rows") != -1 && rows == 0) {
								rows = GetOptionValue("rows", ln);
								if (cols != 0)
									break;
								else
									continue;
							}
							else if (ln.indexOf("columns") != -1 && cols == 0) {
								cols = GetOptionValue("columns", ln);
								if (rows != 0)
									break;
								else
									continue;
							}
							else if (ln.indexOf("행") != -1 && rows == 0) {
								rows = GetOptionValue("행", ln);
								if (cols != 0)
									break;
								else
									continue;
							}
							else if (ln.indexOf("열") != -1 && cols == 0) {
								cols = GetOptionValue("열", ln);
								if (rows != 0)
									break;
								else
									continue;
							}
						}
						if (rows != 0 && cols != 0)
							break;
					}
				} finally {
					bs.close();
					tt.delete();
				}
			} else {
				tt.delete();
				System.out.println("File not found");
			}

			// Col and Row stay 0 when neither label is found, and the centring helpers then print
			// from column 0.
			Col = cols;
			Row = rows;
		}
		catch (Exception ex) 
		{
			Loger.error("EXCEP :: ", ex);			
		}
	}

	public static int  GetOptionValue( String type, String buffer ) {

		// Fields are split on ';' and the value is read after the name and an optional '=', so both
		// "name = value;" and "name value;" text are read. It returns 0 when no field starts with
		// type, and parseInt throws on a value that is not a number.
		String tokens[] = KAStringTokenizer.getTokens(buffer + ";", ";");

		for (int i = 0 ; i < tokens.length; i++) {
			if (tokens[i].trim().startsWith(type) == true) {
				String szVal = tokens[i].trim().substring(type.length()).replace('=', ' ').trim();
				int nVal = Integer.parseInt(szVal);
				return nVal;
			}
		}
		return 0;
	}

	public static void ClearScreen() {
		System.out.print("\u001b[2J\u001b[0;0H");
	}

	public static void GotoXY( int nCol, int nRow) {
		System.out.print("\u001b["+nRow+";"+nCol+"H");
	}

	public static void ReverseCenterPrint(int nRow, String pszData, int type) {
		int nLen = 0;
		int nSpace = 0;

		// For example, Col 80 and 10 characters give 40 - 5 = 35. Text wider than the terminal is
		// clamped to 0.
		nLen = pszData.length()/2;
		nSpace = Col/2;
		nSpace = nSpace - nLen;		
		if ( nSpace < 0 )
		{
			nSpace = 0;
		}
		System.out.print("\u001b["+nRow+";"+nSpace+"H");
		
		if (type == 0) {
			System.out.print("\u001b[7m" + pszData + "\u001b[0m");
			
		} else {
			System.out.print("\u001b[1;37;37m" + pszData + "\u001b[0m");
		}
	}                                                                                                                                	

	public static int CenterPrint(int nRow, String pszData) {
		int nLen = 0;
		int nSpace = 0;

		nLen = pszData.length()/2;
		nSpace = Col/2;
		nSpace = nSpace - nLen;		
		if ( nSpace < 0 )
		{
			nSpace = 0;
		}
		
		LineClear(nRow);
		System.out.print("\u001b["+nRow+";"+nSpace+"H");		
		System.out.print(pszData);
		return nSpace;
	}

	public static int getSpace(String pszData) {
		int nLen = 0;
		int nSpace = 0;

		nLen = pszData.length()/2;
		nSpace = Col/2;
		nSpace = nSpace - nLen;		
		if ( nSpace < 0 )
		{
			nSpace = 0;
		}
		return nSpace;
	}

	public static void LineClear(int nRow) 
	{
		GotoXY(0, nRow);
		// This overwrites a fixed run of spaces, then goes back to the start of the row for the
		// next print.
		System.out.print("                                                                  ");
		GotoXY(0, nRow);
	}
}
