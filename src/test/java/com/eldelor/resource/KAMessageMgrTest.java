/*
 * Checks that the message manager reports a load failure for a broken bundle and then serves text,
 * codes, explanations, actions and levels from a working one after the base name changes. The
 * manager is static, so the locale and base name set here stay in force for the rest of the JVM
 * run.
 */
package com.eldelor.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class KAMessageMgrTest {

    @Test
    public void messagesAreReadFromTheBundle() {
        KAMessageMgr.setLocale("en", "US");
        KAMessageMgr.setResourceBasename("badmessages");
        // The loop runs twice because the second call must fail the same way, which shows that a
        // failed load is not kept as if it had worked.
        for (int i = 0; i < 2; i++) {
            try {
                KAMessageMgr.getMessage("user.added");
                fail("read a message from a bundle that failed to load");
            } catch(Error e) {
                assertEquals("Fatal Error: cann't initialize resource bundle: class java.lang.IllegalArgumentException",
                             e.getMessage());
            }
        }
        KAMessageMgr.setResourceBasename("testmessages");
        assertEquals("User %s was added to %s", KAMessageMgr.getMessage("user.added"));
        // Without arguments the raw pattern comes back with its %s markers. With an array, each
        // marker takes the next element in order, "kim" and then "sales".
        assertEquals("User kim was added to sales",
                     KAMessageMgr.getMessage("user.added", new String[] {"kim", "sales"}));
        assertEquals("No user kim", KAMessageMgr.getMessage("user.missing", new String[] {"kim"}));
        assertEquals("200", KAMessageMgr.getCode("user.missing"));
        assertEquals(200, KAMessageMgr.getCodeInt("user.missing"));
        assertEquals("The user is not in the directory.", KAMessageMgr.getExplaination("user.missing"));
        assertEquals("Check the name.", KAMessageMgr.getAction("user.missing"));
        assertEquals("ERROR", KAMessageMgr.getLevel("user.missing"));
        assertEquals(100, KAMessageMgr.getObject("user.added").getCode());
        // An unknown key gives null text and -1 as its numeric code; neither call throws.
        assertNull(KAMessageMgr.getMessage("absent"));
        assertEquals(-1, KAMessageMgr.getCodeInt("absent"));
    }
}
