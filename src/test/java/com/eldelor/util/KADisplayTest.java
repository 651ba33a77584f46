/*
 * Captures System.out in a buffer before each test. After each test it restores out, in and
 * KADisplay.Col, because KADisplay writes ANSI escape sequences to the console and keeps the
 * column width in a static field.
 */
package com.eldelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KADisplayTest {
    private PrintStream out = System.out;
    private InputStream in = System.in;
    private ByteArrayOutputStream screen = new ByteArrayOutputStream();

    @Before
    public void capture() {
        System.setOut(new PrintStream(screen, true));
    }

    @After
    public void restore() {
        System.setOut(out);
        System.setIn(in);
        KADisplay.Col = 0;
    }

    @Test
    public void optionValueIsReadByName() {
        // The value is read after "name =" up to the semicolon. A name that is not in the text
        // gives 0.
        assertEquals(24, KADisplay.GetOptionValue("rows", "rows = 24; cols = 80;"));
        assertEquals(80, KADisplay.GetOptionValue("cols", "rows = 24; cols = 80;"));
        assertEquals(0, KADisplay.GetOptionValue("lines", "rows = 24; cols = 80;"));
    }

    @Test
    public void textIsCentredByCol() {
        KADisplay.Col = 80;
        // An 80-column width and a 4-character text give column 38, which fits (80 - 4) / 2. The
        // cursor escape ESC[3;38H puts the text at row 3 and that column.
        assertEquals(38, KADisplay.CenterPrint(3, "abcd"));
        assertTrue(screen.toString().endsWith("\u001b[3;38Habcd"));
        KADisplay.displayError("Error", "abcd");
        // The error text goes to row 2 at column 39, with a black background (40m) and red
        // foreground (31m), then a reset (0m) and two line breaks.
        assertTrue(screen.toString().endsWith("\u001b[2;39H\u001b[40m\u001b[31mabcd\u001b[0m\r\n\r\n"));
        KADisplay.Col = 0;
        // With a width of 0, centring returns column 0.
        assertEquals(0, KADisplay.CenterPrint(3, "abcd"));
    }

    @Test
    public void passwordIsReadAndEraserStops() throws Exception {
        System.setIn(new ByteArrayInputStream("secret\n".getBytes()));
        // The line is read from the replaced System.in without its newline. The prompt is placed
        // at row 5, column 1.
        assertEquals("secret", new PasswordConsole().getPassword("Password: ", 5));
        assertTrue(screen.toString().startsWith("\u001b[5;1HPassword: "));
        // No Eraser thread may still be alive once getPassword has returned.
        Iterator it = Thread.getAllStackTraces().keySet().iterator();
        while (it.hasNext())
            assertFalse(it.next() instanceof Eraser);
    }
}
