/*
 * Covers building packets from a $-separated record, splitting them back into tokens, the static
 * fail flag, empty packets, and the tokenizer's matching of the whole delimiter.
 */
package com.eldelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class KAPacketTest {

    @Test
    public void packetReadsBackAsTokens() throws Exception {
        // In "ok$user01$$Hong$" the empty field between the two $ signs is kept as "", and the
        // trailing $ adds no token, so there are four tokens.
        KAPacket pkt = KAPacket.genPacket(KAOpCode.OP_USR_ADD, "ok$user01$$Hong$");
        // bFail is static: genPacket leaves it false here and genErrPacket sets it, so its value
        // follows the last packet built.
        assertFalse(KAPacket.bFail);
        String[] tokens = new String[] {"ok", "user01", "", "Hong"};
        assertArrayEquals(tokens, KAPacket.tokenizePacket(pkt));
        assertArrayEquals(tokens, pkt.getTokens());
        assertArrayEquals(tokens, pkt.getTokens(4));
        try {
            // getTokens with a count throws when the count does not match; here 3 is asked for but
            // there are 4 tokens.
            pkt.getTokens(3);
            fail("wrong token count accepted");
        } catch(KAException e) {
            assertEquals("packet is something wrong.", e.getMessage());
        }
        assertEquals("\tOPCODE[1f] : OP_USR_ADD\r\n\tRecord : ok$user01$$Hong$", pkt.toString());
    }

    @Test
    public void errorPacketStartsWithNok() {
        KAPacket pkt = KAPacket.genErrPacket(KAOpCode.OP_USR_DEL, "timeout");
        assertTrue(KAPacket.bFail);
        assertArrayEquals(new String[] {"nok", "timeout"}, pkt.getTokens());
    }

    @Test
    public void emptyPacketTokenizesToNull() throws Exception {
        KAPacket pkt = new KAPacket(KAOpCode.OP_USR_LIST);
        // A packet with no records, or with one empty record, tokenizes to null instead of an
        // empty array, even when a count of 0 is asked for.
        assertNull(KAPacket.tokenizePacket(pkt));
        assertNull(pkt.getTokens());
        assertNull(pkt.getTokens(0));
        assertNull(KAPacket.genPacket(KAOpCode.OP_USR_LIST, "").getTokens());
    }

    @Test
    public void delimiterIsMatchedWhole() {
        assertArrayEquals(new String[] {"a", "b"}, KAStringTokenizer.getTokens("a$b", "$"));
        assertArrayEquals(new String[] {"a", "", "b"}, KAStringTokenizer.getTokens("a$$b$", "$"));
        // "::" is matched as a whole, so the single colon inside "va:lue" stays in the value.
        assertArrayEquals(new String[] {"key", "va:lue"}, KAStringTokenizer.getTokens("key::va:lue::", "::"));
        assertArrayEquals(new String[] {"Hi ", ""}, KAStringTokenizer.getTokens("Hi %s%s", "%s"));
        // Empty text gives a zero-length array here, while tokenizePacket gives null for an empty
        // packet.
        assertEquals(0, KAStringTokenizer.getTokens("", "$").length);
    }
}
