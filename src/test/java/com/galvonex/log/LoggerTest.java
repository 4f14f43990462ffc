/*
 * Checks the file log after XlogManager is set up with client id 10201 and user u1. The file-bound
 * calls are written to a file named from the client id and eight digits, inside the application's
 * log directory, while the d call reaches no file. The test sets up first, then logs, then reads
 * the file back through the path LogPathProvider exposes.
 */
package com.galvonex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvonex.filelog.LogPathProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Reads the whole current log file as UTF-8 text, from the same static path the assertions
     * check.
     */
    private static String logFileText() throws Exception {
        return new String(Files.readAllBytes(new File(LogPathProvider.logFilePath).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fileLinesGoToTheDaysLogOfTheProcessAndLogcatOnlyLinesDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XlogConfig config = new XlogConfig();
        config.setClientId("10201");
        config.setUserId("u1");
        XlogManager.getInstance().init(app, config);

        Logger.f("yzj-im", "sync done");
        Logger.d("yzj-im", "not in the file");
        Logger.error("yzj-im", "db write failed", true);

        File file = new File(LogPathProvider.logFilePath);
        assertTrue(file.getParent().startsWith(LogPathProvider.getLogDir(app)));
        assertTrue(file.getName().matches("10201_\\d{8}\\.xlog"));
        String text = logFileText();
        assertTrue(text.contains("[u1/") && text.contains("yzj-im: sync done"));
        assertTrue(text.contains("yzj-im: db write failed"));
        assertFalse(text.contains("not in the file"));
        // Two lines: one for the f call and one for the error call with true; the d call adds
        // none.
        assertEquals(2, text.split("\n").length);
    }
}
