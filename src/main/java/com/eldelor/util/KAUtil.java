package com.eldelor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KAUtil
{
    /**
     * The local time as yyyy-MM-dd HH:mm:ss; KALog names its file from the first ten characters.
     */
    public static String getCurrentTime()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
