package com.welrator.cdinnovation.tp.installer.netbeans.eib.obj;

import static org.junit.Assert.*;

import com.welrator.cdinnovation.tp.ssh.RemoteEIBDevice;
import com.welrator.stubs.device.DeviceStandIn;
import java.util.Calendar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Device tab's values (firmware, local time, status) read from the device stand-in on a loopback port. */
public class NetworkDeviceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firmwareTimeAndStatusReadFromDevice() throws Exception {
        DeviceStandIn stand = new DeviceStandIn("127.0.0.1", 0, tmp.getRoot().toPath(), "root", "secret");
        // Set before any NetworkDevice is made; the property is not cleared afterwards and stays
        // set for the rest of the JVM.
        System.setProperty("tp.device.port", String.valueOf(stand.getPort()));
        try {
            NetworkDevice device = new NetworkDevice("Touch Panel", new RemoteEIBDevice("root", "127.0.0.1", "secret"));
            assertEquals(DeviceStandIn.VERSION, device.getFirmwareVersion());
            // Only the year at the end of the time string is compared, so the check does not hang
            // on the exact clock time.
            assertTrue(device.getLocalTime().endsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
            assertEquals("stopped", device.getStatus());
            NetworkDevice refused = new NetworkDevice("Other", new RemoteEIBDevice("root", "127.0.0.1", "wrong"));
            // Concatenating the three values makes one check that every value is empty.
            assertEquals("", refused.getFirmwareVersion() + refused.getLocalTime() + refused.getStatus());
        } finally {
            stand.stop();
        }
    }
}
