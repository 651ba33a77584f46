/*
 * Holds one operation code and an ordered list of string records, with static factories that build
 * success or error packets and helpers that split the first record into "$"-separated fields.
 * Error packets carry one record that starts with "nok" and ends with "$". Each factory that
 * returns a packet also writes the static bFail flag. toString prints the code in hex with its
 * name from KAOpCode.lookup, followed by each record on its own line.
 */
package com.eldelor.util;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Packet 구현 Class
 */
public class KAPacket
{

    /**
     * Set to -1 by the no-argument constructor until setOpcode is called; toString then shows
     * ffffffff and the lookup name "-1".
     */
    private int opCode;
    /**
     * Records in insertion order; each element is read back with a String cast.
     */
    private Vector recordSet;
    /**
     * Static, so every packet and thread shares one value: true after the last genErrPacket that
     * returned a packet, false after the last such genPacket.
     */
    public static boolean bFail = false;
    private static Logger Loger = Logger.getLogger(com.eldelor.util.KAPacket.class.getName());
    
    /* Constructor */
    public KAPacket()
    {
        this(-1);
    }
    
    /**
     * Constructor
     *
     * @param int OPCode
     */
    public KAPacket(int opCode)
    {
        this.opCode = opCode;
        recordSet = new Vector();
    }
    
    /**
     * Set Operation Code
     */
    public void setOpcode(int opCode)
    {
        this.opCode = opCode;
    }

    
    /**
     * Get Operation Code
     */
    public int getOpcode()
    {
        return this.opCode;
    }
    
    /**
     * 한 개의 레코드 값을 설정한다.
     *
     * @param String record value
     */	
    public boolean setRecord(String record)
    {
        // Vector.add appends, returns true and accepts null, so a null record is stored as it is.
        return recordSet.add(record);
    }
    
    public boolean setRecord(StringBuffer record)
    {
        return setRecord(record.toString());
    }	
    
    /**
     * 레코드들의 값을 설정한다.
     *
     * @param String[]
     */
    public boolean setRecords(String[] recordArray)
    {
        // A failed add empties the whole packet, including records that were present before this
        // call.
        for(int i=0;i < recordArray.length;i++)
        {
            if(!setRecord(recordArray[i]))
            {
                removeAllRecords();
                return false;
            }
        }
        return true;	
    }
    
    /**
     * 레코드들의 값을 Vector 형태로 설정한다.
     *
     * @param Vector 
     */
    public boolean setRecords(Vector recordArray)
    {
        Enumeration e = recordArray.elements();
        while(e.hasMoreElements())
        {
            // Each element must be a String, or the cast throws ClassCastException after the
            // earlier elements have already been added.
            if(!setRecord((String)e.nextElement()))
            {
                removeAllRecords();
                return false;
            }
        }
        return true;
    }
    

    /**
     * Get Record
     *
     * @return Enumeration, or null when there are no records
     */
    public Enumeration getRecords()
    {
        // Returns null rather than an empty enumeration, so every caller in this class checks for
        // null before iterating.
        if(recordSet.isEmpty()) 
		{
			return null;
		}
        else 
            return recordSet.elements();
    }
    
    /**
     * Get Record size
     */
    public int getSize()
    {
        return recordSet.size();
    }
    
    /**
     * Generate Packet ( Error )
     *
     * @param int opCode
     * @param String record
     */
    public static KAPacket genErrPacket(int opcode, String strRecord)
    {
        try
        {
            KAPacket kapacket = new KAPacket(opcode);
            // Only a missing prefix or suffix is added: "bad id" becomes "nok$bad id$", while
            // "nok$bad id$" is kept unchanged. A null strRecord throws here, and the catch returns
            // null.
            if(!strRecord.startsWith("nok")) strRecord = "nok$"+strRecord;
            if(!strRecord.endsWith("$")) strRecord = strRecord + "$";
            kapacket.setRecord(strRecord);
            // Set only after the record is stored, so a failed build leaves the flag unchanged.
            bFail = true;
            return kapacket;
        }
        catch ( Exception e )
        {
            return null;
        }
    }
    /**
     * Generate Packet ( Error )
     *
     * @param int opCode
     * @param Throwable e
     */
    public static KAPacket genErrPacket(int opcode, Throwable e)
    {
        // Created outside the try block; the catch returns null, for example when e is null.
        KAPacket kapacket = new KAPacket(opcode);
        StringBuffer record = new StringBuffer();
        try
        {
            // Same framing as the string variant: the record starts with "nok$" and ends with "$",
            // with the exception text after a CRLF.
            record.append("nok$Occurred EXCEP \r\n");
            record.append(e.toString()+"$");
            kapacket.setRecord(record.toString());
            bFail = true;
            return kapacket;
        }
        catch(Exception e2)
        {
            return null;
        }
    }
    
    /**
     * Generate Packet ( One Record )
     *
     * @param int opCode
     * @param String Record value
     */
    public static KAPacket genPacket(int opcode, String strRecord)
    {
        try
        {
            KAPacket kapacket = new KAPacket(opcode);
            kapacket.setRecord(strRecord);
            // Clears any failure flag left by an earlier error packet, even one built for another
            // caller.
            bFail = false;
            return kapacket;
        }
        catch ( Exception e )
        {
            return null;
        }
    }
    
    /**
     * Generate Packet ( Multiple Records )
     *
     * @param int opCode
     * @param String[]
     */	
    public static KAPacket genPacket(int opcode, String[] record)
    {
        try
        {
            KAPacket kapacket = new KAPacket(opcode);
            // A null array throws and yields null; each element, null included, becomes its own
            // record.
            for(int i = 0;i < record.length;i++)
                kapacket.setRecord(record[i]);
            bFail = false;
            return kapacket;
        }
        catch ( Exception e )
        {
            return null;
        }
    }
    
    public static KAPacket genPacket(int opcode, StringBuffer record)
    {
        try
        {
            KAPacket kapacket = new KAPacket(opcode);
            kapacket.setRecord(record.toString());
            bFail = false;
            return kapacket;
        }
        catch ( Exception e )
        {
            return null;
        }		
    }
    
    public static KAPacket genPacket(int opcode, Vector recordVector)
    {
        try
        {
            KAPacket kapacket = new KAPacket(opcode);
            // The boolean result is ignored; a non-String element's ClassCastException reaches the
            // catch and makes this method return null.
            kapacket.setRecords(recordVector);
            bFail = false;
            return kapacket;
        }
        catch ( Exception e )
        {
            return null;
        }
    }
    
    
    /**
     * Tokenize the first record of a packet
     *
     * @param KAPacket
     */
    public static String[] tokenizePacket(KAPacket kapacket) 
    {
        return tokenizePacket(kapacket, "$"); // Default delimiter == $
    }
    
    /**
     * Tokenize Packet ( use delimiter )
     *
     * @param KAPacket
     * @param String delimiter
     */
    public static String[] tokenizePacket(KAPacket kapacket, String delimiter) 
    {
        int index = 0;
        String strToken[] = null;
        String recordValue = null;
        // Only the first record is split; any later records are ignored.
        Enumeration e = kapacket.getRecords();
        if(e == null || !e.hasMoreElements()) 
			return null;
        recordValue = (String)e.nextElement();
        KAStringTokenizer st = new KAStringTokenizer(recordValue,delimiter);
        int cntToken = st.countToken();
        // With zero tokens the array stays null, so either the loop does not run and null is
        // returned, or its first write fails and the catch returns null.
        if(cntToken > 0)
            strToken = new String[cntToken];		
        try
        {
            for(;st.hasMoreTokens();)
            {
                // More tokens than counted overflow the array; the exception is logged and null is
                // returned.
                strToken[index++] = st.nextToken();
            }
            return strToken;
        }
        catch(Exception ec)
        {
            Loger.error("ACLIB : "+ec);
            return null;
        }
    }
    
    /**
     * Behaves the same as tokenizePacket(this, "$").
     */
    public String[] getTokens() 
    {
        int index = 0;
        String strToken[] = null;
        String recordValue = null;
        Enumeration e = getRecords();
        if(e == null || !e.hasMoreElements())
		{
			 return null;
		}
        recordValue = (String)e.nextElement();
        KAStringTokenizer st = new KAStringTokenizer(recordValue,"$");		
        int cntToken = st.countToken();
        if(cntToken > 0)
            strToken = new String[cntToken];		
        try
        {
            for(;st.hasMoreTokens();)
            {
                strToken[index++] = st.nextToken();
            }
            return strToken;
        }
        catch(Exception ec)
        {
            Loger.error("ACLIB : "+ec);
            return null;
        }
    }	
    public String[] getTokens(int length) throws KAException
    {
        int index = 0;
        String strToken[] = null;
        String recordValue = null;
        Enumeration e = getRecords();
        if(e == null || !e.hasMoreElements()) 
		{
			return null;
		}
        recordValue = (String)e.nextElement();
        KAStringTokenizer st = new KAStringTokenizer(recordValue,"$");		
        int cntToken = st.countToken();
        // Thrown outside the try block, so a count mismatch reaches the caller as KAException,
        // while an empty packet still returns null. For example, a record that gives three tokens
        // with length 4 throws.
        if(cntToken != length) throw new KAException("packet is something wrong.");
        if(cntToken > 0)
            strToken = new String[cntToken];
        try
        {
            for(;st.hasMoreTokens();)
            {
                strToken[index++] = st.nextToken();
            }
            return strToken;
        }
        catch(Exception ec)
        {
            Loger.error("ACLIB : "+ec);
            return null;
        }
    }
    
    /**
     * Count occurrences of the delimiter in a record
     *
     * @param String record
     * @param String delimiter
     */
    private int getTokenCount(String record, String delimiter) 
    {

        // Counts non-overlapping matches by resuming after each one: "a$$b" with "$" gives 2, and
        // "$$$" with "$$" gives 1.
        int sum = 0, index = 0;
        while(index != -1)
        {
            index = record.indexOf(delimiter, index);
            if(index != -1)
            {
                index += delimiter.length();
                sum++;
            }
        }
        return sum;
    }
    
    /**
     * Remove all Records.
     */
    private void removeAllRecords()
    {
        // Only the records are cleared; the op code is kept.
        recordSet.removeAllElements();
    }
    
    /**
     * packet print
     */
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        // For example, op code 176 prints OPCODE[b0] : OP_USR_PASSRESET, with lower-case hex and
        // no prefix.
        s.append("\tOPCODE["+Integer.toHexString(opCode)+"] : "+KAOpCode.lookup(opCode));
        
        Enumeration e = getRecords();
        String buffer;
        while(e != null && e.hasMoreElements())
        {
            buffer = (String)e.nextElement();
            s.append("\r\n\tRecord : " + buffer);
        }
        return s.toString();
    }
    
    public String toString(String opCode)
    {
        StringBuffer s = new StringBuffer();
        // The parameter shadows the field, so this.opCode supplies the number while the caller's
        // label replaces the lookup name.
        s.append("\tOPCODE["+Integer.toHexString(this.opCode)+"] : "+opCode);
        
        Enumeration e = getRecords();
        String buffer;
        while(e != null && e.hasMoreElements())
        {
            buffer = (String)e.nextElement();
            s.append("\r\n\tRecord : " + buffer);
        }
        return s.toString();
    }	
}
