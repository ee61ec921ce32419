/*
 * Starts one DeviceStandIn SSH server on a free loopback port for the whole class, with its files
 * under a temporary folder. The tp.device.host, tp.device.port and tp.device.password properties
 * point RemoteEIBDevice at it. The main helper runs RemoteEIBDevice.main with System.out captured,
 * so each test asserts on what a mode prints. A direct connect with a wrong password must fail.
 */
package com.welrator.cdinnovation.tp.ssh;

import static org.junit.Assert.*;

import com.welrator.stubs.device.DeviceStandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RemoteEIBDevice.main modes against the device stand-in on a loopback port. */
public class RemoteEIBDeviceTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * One instance serves every test, so its running project and clock offset carry over from one
     * test to the next.
     */
    private static DeviceStandIn device;
    private static File root;

    @BeforeClass
    public static void startDevice() throws Exception {
        root = tmp.newFolder("device");
        device = new DeviceStandIn("127.0.0.1", 0, root.toPath(), "root", "secret");
        System.setProperty("tp.device.host", "127.0.0.1");
        System.setProperty("tp.device.port", String.valueOf(device.getPort()));
        System.setProperty("tp.device.password", "secret");
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        device.stop();
    }

    private static String main(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on, and System.out is restored even if main throws, so the returned text
        // holds everything main printed.
        System.setOut(new PrintStream(buf, true));
        try {
            RemoteEIBDevice.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    public void projectCopiedStartedAndStopped() throws Exception {
        File zip = tmp.newFile("Project_1.zip");
        // Arbitrary bytes suffice, because only a byte-for-byte copy is compared.
        Files.write(zip.toPath(), new byte[]{'P', 'K', 3, 4, 0, 1, 2});
        main("copy", zip.getPath());
        assertArrayEquals(Files.readAllBytes(zip.toPath()),
                Files.readAllBytes(new File(root, "tpinstaller/projects/Project_1.zip").toPath()));
        // The status line carries the device path under which copy placed the zip.
        assertTrue(main("start").contains("Status=running /tpinstaller/projects/Project_1.zip"));
        assertTrue(main("stop").contains("Status=stopped"));
    }

    @Test
    public void dateReadAndSet() {
        RemoteEIBDevice eib = new RemoteEIBDevice("root", "127.0.0.1", "secret");
        assertTrue(eib.connect());
        // The device clock is set over a direct connection, and getdate through main then prints
        // that time in the date command's month-day-time form.
        assertTrue(eib.setLocalDate(new GregorianCalendar(2031, Calendar.MARCH, 5, 10, 20).getTime()));
        eib.disconnect();
        assertTrue(main("getdate").contains("Mar 5 10:20:"));
        // setdate with no argument sets the device clock from this machine, so the line printed
        // last ends with this machine's current year.
        main("setdate");
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(main("getdate").trim().endsWith(year));
    }

    @Test
    public void configReadOverDefaults() throws Exception {
        // The device's tp-device.conf sets only the address. EIBNET_SERVER=false must come from
        // tp-device.conf-default, which DeviceStandIn writes on start, and keys print in upper
        // case.
        Files.write(new File(root, "etc/tp-device.conf").toPath(), "eib_address=\"1.1.7\"\n".getBytes());
        String out = main("test");
        assertTrue(out, out.contains("EIB_ADDRESS=1.1.7") && out.contains("EIBNET_SERVER=false"));
    }

    @Test
    public void wrongPasswordRefused() {
        assertFalse(new RemoteEIBDevice("root", "127.0.0.1", "wrong").connect());
    }
}
