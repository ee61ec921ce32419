/*
 * Starts LinPhone against a stub phone program and checks that a call goes through dial, connect
 * and terminate in order. Each step is reported to a listener and reflected in the phone's state.
 * The program's path and SIP port come from a conf file named by a system property, and the test
 * needs a display.
 */
package com.welrator.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrator.embed.gui.Setup;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** LinPhone against the phone program's stand-in (stubs/linphone); its dial dialog needs a display. */
public class LinPhoneTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void dialsConnectsAndTerminates() throws Exception {
        // The test is skipped on a headless machine, where the dial dialog can't be shown.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File conf = tmp.newFile("tp-device.conf");
        // The stub script is found relative to the working directory.
        String standIn = new File("../stubs/linphone/linphonec-standin").getCanonicalPath();
        Files.write(conf.toPath(), Arrays.asList("LINPHONE_EXE=\"" + standIn + "\"", "SIP_PORT=\"5060\""));
        System.setProperty(Setup.CONF_PROPERTY, conf.getPath());
        // The listener puts each event into this queue in arrival order, so the polls below check
        // the sequence.
        final BlockingQueue<String> steps = new LinkedBlockingQueue<String>();
        LinPhone phone = LinPhone.getInstance();
        phone.addListener(new LinPhoneListener() {
            public void onRing(String remote) { steps.add("ring " + remote); }
            public void onDial(String remote) { steps.add("dial " + remote); }
            public void onConnect(String remote) { steps.add("connect " + remote); }
            public void onTerminate() { steps.add("terminate"); }
            public void onDtmfReceived(String dtmf) { steps.add("tone " + dtmf); }
            // Button events are not part of this test.
            public void onButton1() { }
            public void onButton2() { }
            public void onButton3() { }
            public void onButton4() { }
            public void onButton5() { }
        });
        try {
            phone.start();
            while (!phone.canDial()) Thread.sleep(50);
            // The trailing space is trimmed, and the address is reported with the sip: prefix.
            assertTrue(phone.dial("100@127.0.0.1 "));
            assertEquals("dial sip:100@127.0.0.1", steps.poll(10, TimeUnit.SECONDS));
            assertEquals("connect sip:100@127.0.0.1", steps.poll(10, TimeUnit.SECONDS));
            assertTrue(phone.isConnected());
            assertTrue(phone.terminate());
            assertEquals("terminate", steps.poll(10, TimeUnit.SECONDS));
            // After termination the phone is idle again.
            assertEquals(LinPhone.STATE_IDLE, phone.getState());
        } finally {
            // The phone is stopped and the property cleared even when an assertion fails.
            phone.stop();
            System.clearProperty(Setup.CONF_PROPERTY);
        }
        // a dialog left displayable keeps the JVM up after LinPhone.main's quit
        assertFalse(((Window) phone.dialog).isDisplayable());
    }
}
