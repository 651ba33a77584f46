package com.eldelor.util;

import java.util.Vector;

/**
 * Splits a string on a delimiter that is matched as a whole string, not as a set of characters.
 * An empty piece between two delimiters is a token; the piece after the last delimiter is a token
 * only when it is not empty, so "a$b$" and "a$b" both give a and b.
 */
public class KAStringTokenizer
{
    private Vector m_tokens = new Vector();
    private int m_index = 0;

    public KAStringTokenizer(String str, String delimiter)
    {
        int start = 0;
        int pos = 0;
        while((pos = str.indexOf(delimiter, start)) != -1)
        {
            m_tokens.addElement(str.substring(start, pos));
            start = pos + delimiter.length();
        }
        if(start < str.length())
            m_tokens.addElement(str.substring(start));
    }

    public static String[] getTokens(String str, String delimiter)
    {
        return new KAStringTokenizer(str, delimiter).getTokens();
    }

    public int countToken()
    {
        return m_tokens.size();
    }

    public boolean hasMoreTokens()
    {
        return m_index < m_tokens.size();
    }

    public String nextToken()
    {
        return (String)m_tokens.elementAt(m_index++);
    }

    public String[] getTokens()
    {
        String tokens[] = new String[m_tokens.size()];
        m_tokens.copyInto(tokens);
        return tokens;
    }
}
