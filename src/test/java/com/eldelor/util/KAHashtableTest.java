/*
 * Checks KAHashtable, which returns "" instead of null and holds a list of names under each key
 * that can be searched and pruned one element at a time.
 */
package com.eldelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class KAHashtableTest {

    @Test
    public void nullsAreNeitherStoredNorReturned() {
        KAHashtable table = new KAHashtable();
        assertEquals("", table.get("absent"));
        // A null value still creates the key, and both put and get give "".
        assertEquals("", table.put("key", null));
        assertTrue(table.containsKey("key"));
        assertEquals("", table.get("key"));
    }

    @Test
    public void listValuesAreSearchedAndPruned() {
        KAHashtable table = new KAHashtable();
        table.put("sales", new ArrayList(Arrays.asList(new String[] {"kim", "lee"})));
        table.put("admin", new ArrayList(Arrays.asList(new String[] {"park"})));
        // The one-argument containValue returns the key whose list holds the value, or null if
        // none does. The two-argument form tests a single key's list and returns a boolean.
        assertEquals("sales", table.containValue("lee"));
        assertNull(table.containValue("choi"));
        assertTrue(table.containValue("admin", "park"));
        table.remove("sales", "kim");
        assertFalse(table.containValue("sales", "kim"));
        assertTrue(table.containValue("sales", "lee"));
        table.remove("admin", "park");
        // Removing the last element of a list removes the key itself.
        assertFalse(table.containsKey("admin"));
        // Each entry is written as key=list followed by a comma, and the last entry keeps its
        // comma too.
        assertEquals("sales=[lee],", table.toString());
    }
}
