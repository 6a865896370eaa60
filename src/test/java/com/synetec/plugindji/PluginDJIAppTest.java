/*
 * Checks that the application Robolectric starts is the PluginDJIApp held as the app context, and
 * that a line logged through SLF4J ends up in FlightLog/ctrl_dji.log on external storage.
 */
package com.synetec.plugindji;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.env.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PluginDJIAppTest {

    @Test
    public void appStartsWithContextAndRollingLogFile() throws Exception {
        PluginDJIApp app = (PluginDJIApp) RuntimeEnvironment.getApplication();
        assertSame(app, AppContextHolder.getAppContext());

        LoggerFactory.getLogger(PluginDJIAppTest.class).info("a line for the log file");

        File log = new File(Environment.getExternalStorageDirectory(), "FlightLog/ctrl_dji.log");
        // The line need not be in the file when info returns, so the file is polled every 20 ms
        // for up to 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (!(log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                .contains("a line for the log file")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The same check runs once more so that a timed-out wait fails the test.
        assertTrue(log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                .contains("a line for the log file"));
    }
}
