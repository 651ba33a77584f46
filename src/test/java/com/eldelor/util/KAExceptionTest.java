/*
 * Checks the result code and the toString of KAException: the class name, the message, the code in
 * parentheses, then "; " and the detail. The two-argument form shows the message again as the
 * detail, and an empty detail leaves the suffix off.
 */
package com.eldelor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KAExceptionTest {

    @Test
    public void textCarriesMessageCodeAndDetail() {
        KAException e = new KAException("timeout", KAException.HOST_UNREACHABLE);
        assertEquals(3, e.getResultCode());
        assertEquals("com.eldelor.util.KAException: timeout (3); timeout", e.toString());
        assertEquals("com.eldelor.util.KAException: busy (1)", new KAException("busy", 1, "").toString());
    }
}
