/*
 * Hashtable that stores a null value as "" and returns "" for an absent key, so get never yields
 * null. The two containValue methods and remove(key, user) treat values as ArrayLists of user
 * names. They read through super.get, so a missing key shows up there as null rather than "".
 */
package com.eldelor.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hashtable that never returns or stores null values; list-valued entries
 * are searched and pruned by the containValue/remove helpers.
 */
@SuppressWarnings({ "unchecked", "unused" })
public class KAHashtable extends Hashtable
{

	public synchronized Object get(Object key)
	{
		Object value = null;

		// An absent key and a stored "" look the same to callers of this get.
		if ((value = super.get(key)) == null)
			return "";
		else
			return value;
	}
	
	public synchronized Object put(Object key, Object value)
	{
		if (value == null)
		{
			super.put(key, "");

			return "";
		}
		else
			return super.put(key, value);
	}

	public String containValue(String _user)
	{
		String   retString = null;
		String   key       = null;
		ArrayList users    = null;

		// The scan stops at the first key whose list holds the user, so if a user is in two lists
		// the key returned depends on enumeration order. Every value reached must be an ArrayList,
		// or the cast throws.
		for (Enumeration e = keys();
				(e.hasMoreElements()) && (retString==null); )
		{
			key = (String)e.nextElement();

			users = (ArrayList)super.get(key);

			if  ((users != null) && (users.contains(_user) == true))
			{
				retString = key;
				break;
			}
		}

		return retString;
	}

	public boolean containValue(String key, String _user)
	{
		ArrayList users = null;

		users = (ArrayList)super.get(key);

		if (users == null)
			return false;
		else if (users.contains(_user) == true)
			return true;
		else
			return false;
	}

	public synchronized void remove(String key, String _user)
	{
		try
		{
			ArrayList users = null;

			// With users ["a","b"], removing "a" leaves ["b"]; with ["a"], the key is dropped. Any
			// exception, such as a value that is not a list, is swallowed and leaves the table as
			// it was.
			users = (ArrayList)super.get(key);

			// The whole key goes when its list is empty or holds only _user.
			if (users == null || users.isEmpty() || (users.size() == 1 && users.contains(_user)))
				super.remove(key);
			else
				users.remove(_user);
		}
		catch (Exception e)
		{

		}
	}

	public synchronized String toString()
	{
		StringBuffer strBuf = new StringBuffer();
		Enumeration e = super.keys();

		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();

			strBuf.append(key).append("=").append(get(key)).append(",");
		}

		return strBuf.toString();
	}
}
