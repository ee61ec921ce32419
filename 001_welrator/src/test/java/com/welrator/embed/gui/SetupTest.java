/*
 * Runs Setup against a settings file and its "-default" file, made fresh for each test in a
 * temporary folder and found through the system property that getConfigFile reads on every call.
 * The tests cover how the two files merge and how values parse, that writes reach only the
 * settings file and read back the same in Java and in the shell, and that device control runs a
 * script named in the settings.
 */
package com.welrator.embed.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File conf;

    private void write(File f, String... lines) throws Exception {
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        conf = new File(tmp.getRoot(), "tp-device.conf");
        // Read first, so EIB_ADDRESS here is overridden while SSAVER_TIMEOUT comes only from these
        // defaults.
        write(new File(conf.getPath() + "-default"), "# defaults", "SSAVER_TIMEOUT=\"60\"", "EIB_ADDRESS=\"0.0.1\"");
        // parseLine upper-cases the key to EIBNET_SERVER and strips the single quotes, giving "1".
        write(conf, "EIB_ADDRESS=\"1.1.20\"", "eibnet_server='1'", "SMTP_PORT=\"x\"", "SIP_PORT=\"5060\"");
        System.setProperty(Setup.CONF_PROPERTY, conf.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(Setup.CONF_PROPERTY);
    }

    @Test
    public void settingsReadWithDefaults() throws Exception {
        Map<String,String> m = Setup.getCurrentConfigData();
        assertEquals("1.1.20", Setup.getString(m, "EIB_ADDRESS", "0.0.127"));
        assertEquals(60, Setup.getInteger(m, "SSAVER_TIMEOUT", -1));
        assertTrue(Setup.getBoolean(m, "EIBNET_SERVER", false));
        // "x" fails Integer.parseInt, so 25 comes back; a missing key parses the empty string and
        // falls back the same way.
        assertEquals(25, Setup.getInteger(m, "SMTP_PORT", 25));
        assertEquals(4096L, Setup.getLong(m, "LOGGER_MAXFILESIZE", 4096));
        assertNull(Setup.getDouble(m, "LOCALE_LATITUDE"));
        // Of the five merged keys only SIP_PORT starts with SIP_.
        assertEquals("{SIP_PORT=5060}", Setup.readSipConfig(null).toString());
    }

    @Test
    public void settingsWrittenToSettingsFile() throws Exception {
        SetupIface s = Setup.getInstance();
        s.setString("EIB_ADDRESS", "1.1.30");
        s.setDouble("PROJECT_LONGDELAY", 0.75);
        assertEquals("1.1.30", s.getString("EIB_ADDRESS", null));
        assertEquals(0.75, s.getDouble("PROJECT_LONGDELAY", 0.5), 0.0);
        // writeConfig replaced the existing line in place instead of adding a second one.
        assertEquals(1, Files.readAllLines(conf.toPath()).stream().filter(l -> l.startsWith("EIB_ADDRESS=")).count());
        assertTrue(Files.readAllLines(new File(conf.getPath() + "-default").toPath()).contains("EIB_ADDRESS=\"0.0.1\""));
    }

    @Test
    public void aValueWithQuotesAndDollarsReadsBackTheSameInJavaAndInTheShell() throws Exception {
        String value = "My \"Lab\" costs $5 \\ a day";
        Setup.getInstance().setString("LOCATION_NAME", value);
        assertEquals(value, Setup.getCurrentConfigData().get("LOCATION_NAME"));
        // The file path after the -c script becomes $0, and printf %s adds no newline, so the
        // output must equal the value exactly.
        Process sh = new ProcessBuilder("sh", "-c", ". \"$0\" && printf %s \"$LOCATION_NAME\"", conf.getPath()).start();
        assertEquals(value, new String(sh.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void deviceControlRunsTheCommandOfTheSettings() throws Exception {
        File log = new File(tmp.getRoot(), "ctrl.log");
        File cmd = new File(tmp.getRoot(), "ctrl.sh");
        write(cmd, "#!/bin/sh", "echo \"$*\" >> '" + log.getPath() + "'");
        assertTrue(cmd.setExecutable(true));
        Setup.getInstance().setString(Setup.CTRL_CMD_KEY, cmd.getPath());
        // Each call waits up to ten seconds for the script, so the requests reach the log in call
        // order.
        Setup.lctrlReboot(10);
        Setup.lctrlRecalibrate(null);
        assertEquals(Arrays.asList("reboot 10", "recalibrate"), Files.readAllLines(log.toPath()));
    }

    @Test
    public void dayBeyondTheMonthIsNotSet() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File log = new File(tmp.getRoot(), "ctrl.log");
        File cmd = new File(tmp.getRoot(), "ctrl.sh");
        write(cmd, "#!/bin/sh", "echo \"$*\" >> '" + log.getPath() + "'");
        assertTrue(cmd.setExecutable(true));
        Setup.getInstance().setString(Setup.CTRL_CMD_KEY, cmd.getPath());
        EditorDateTimePanel panel = new EditorDateTimePanel("Date / Time");
        // April has 30 days, so the 31st must be refused.
        panel.date.setText("31-04-2030");
        panel.time.setText("10:00");
        assertFalse(panel.saveFields(Setup.getInstance()));
        // The script makes the log on its first run, so no log means no control command was
        // started.
        assertFalse(log.exists());
    }
}
