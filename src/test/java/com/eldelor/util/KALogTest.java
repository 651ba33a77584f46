/*
 * Checks that KALog writes enabled information messages, and not disabled trace messages, to a
 * file in the given folder. The file is named by today's date with the suffix .svr and holds one
 * timestamped line per message. The level switches are static, so they stay set after this test.
 */
package com.eldelor.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KALogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void enabledLevelsWriteToTheDailyFile() throws Exception {
        KALog log = new KALog(folder.getRoot().getPath());
        KALog.setInformation(true);
        KALog.setTrace(false);
        KALog.msg("user01 logged in");
        KALog.trace("not written");
        // The log is closed before the file is read, so the message has been written by then.
        log.quit();
        File file = new File(folder.getRoot(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".svr");
        String text = new String(Files.readAllBytes(file.toPath()));
        // The whole file must match a single line: timestamp, two spaces, INFOR, two spaces, the
        // message, and any line break.
        assertEquals(text, true, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  INFOR  user01 logged in\\R"));
    }
}
