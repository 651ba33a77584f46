/*
 * Prints a prompt at a position computed by KADisplay, starts an Eraser, reads one line from
 * standard input, halts the Eraser, prints a backspace and returns the line.
 */
package com.eldelor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PasswordConsole 
{
	public String getPassword(String prompt,int line) throws IOException
	{
		int col = KADisplay.getSpace(prompt);
		Eraser eraser = new Eraser();
		KADisplay.GotoXY(col+1,line);
		System.out.print(prompt);
		eraser.start();

		BufferedReader stdin = new BufferedReader
							  (new InputStreamReader(System.in));

		String pass = stdin.readLine();
		eraser.halt();
		System.out.print("\b");
		return pass;
	}
}
