/*
 * Starts a TestApp from two INI texts and checks that their sections reach GlobalConfig and
 * UserConfig. Standard error is captured during the start so that the logged failure for a
 * non-numeric key can be checked afterwards.
 */
package app.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class ConfigFileTest {

    @Test
    void iniFilesReachTheConfigs() throws Exception {
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush pushes each logged line into the buffer before the later check.
        System.setErr(new PrintStream(log, true));
        final TestApp app;
        try {
            app = TestApp.start("[API]\nurl = http://localhost/\n[DATA]\noffline = true\n",
                    "[AUTH]\nuserName = anna\npassword = secret\n; a comment\n[EXECUTION]\n1 = /bin/a\nabc = /bin/b\nxyz = /bin/x\n"
                            + "[EXECUTION_DELETE]\n2 = /bin/c\ndef = /bin/d\nghi = /bin/e\n[ATTRIBUTE]\nhidden = 3, 4\nexcludeExecute = 5\n");
        } finally {
            // Restoring in finally keeps later tests printing to the real stream even if the start
            // throws.
            System.setErr(err);
        }
        final UserConfig user = app.getInjector().get(UserConfig.class, null, true);
        assertEquals("/bin/a", user.getAttributeExecution(1L));
        // EXECUTION has no key -1, so the lookup gives null.
        assertNull(user.getAttributeExecution(-1L));
        assertEquals("/bin/c", user.getAttributeExecutionDelete(2));
        assertTrue(user.isAttributeHidden(4L));
        assertFalse(user.isAttributeHidden(5L));
        assertTrue(user.isAttributeExcludedFromExecute(5L));
        // The key abc under EXECUTION is not a number, so it is logged rather than kept.
        assertTrue(log.toString().contains("e Config: Cannot convert abc to a number - Execution"), log.toString());
        assertEquals("Basic " + Base64.getEncoder().encodeToString("anna:secret".getBytes()), AuthCache.get(user));

        final GlobalConfig global = app.getGlobalConfig();
        assertEquals("http://localhost/", global.apiUrl);
        assertTrue(global.offlineEnabled);
        // The DATA text has no updateInterval, so the field default of 60 stays.
        assertEquals(60, global.updateInterval);
    }
}
