/*
 * Sends mail through MailService, once to a local GreenMail SMTP server and once to a port with no
 * server, and checks the message id or error its handler receives. The SMTP settings come from a
 * conf file written once for the class, which Setup finds through a system property.
 */
package com.welrator.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welrator.embed.gui.Setup;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailServiceTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** the external SMTP server's port of the settings: free, taken by the test server only while it runs */
    private static int port;

    @BeforeClass
    public static void settings() throws Exception {
        // Binding port 0 on loopback gets a free port. The socket closes at once so the test
        // server can take the port later.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        File conf = tmp.newFile("tp-device.conf");
        Files.write(conf.toPath(), Arrays.asList("SMTP_MODE=\"2\"", "SMTP_SEND_FROM=\"panel@example.org\"",
                "SMTP_SENDER_NAME=\"Panel\"", "SMTP_SERVER=\"127.0.0.1\"", "SMTP_PORT=\"" + port + "\""));
        // Setup reads its settings from the file this property names.
        System.setProperty(Setup.CONF_PROPERTY, conf.getPath());
    }

    @AfterClass
    public static void clear() {
        // The property is cleared so later test classes don't read this conf file.
        System.clearProperty(Setup.CONF_PROPERTY);
    }

    /** the message id or the error the handler got */
    private static Object send(String subject) throws Exception {
        // The handler's callbacks may come on another thread, so the result passes through a
        // queue.
        final BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
        SimpleEmail mail = new SimpleEmail();
        mail.setSubject(subject);
        mail.setMsg("Someone rang.");
        mail.addTo("owner@example.org");
        // send must accept the mail, and after that the outcome comes only through the handler.
        assertTrue(MailService.getInstance().send(mail, new MailSendResultHandler() {
            public void onSend(String messageId) {
                result.add(messageId);
            }

            public void onSendError(Exception e) {
                result.add(e);
            }
        }));
        // The result is null if neither callback ran within 20 seconds.
        return result.poll(20, TimeUnit.SECONDS);
    }

    @Test(timeout = 30000)
    public void mailArrivesAtTheServer() throws Exception {
        // The server listens on the settings' port only during this test.
        GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        try {
            assertTrue(send("Door bell") instanceof String);
            assertTrue(server.waitForIncomingEmail(5000, 1));
            assertEquals("Door bell", server.getReceivedMessages()[0].getSubject());
            // The sender is formatted from SMTP_SENDER_NAME and SMTP_SEND_FROM.
            assertEquals("Panel <panel@example.org>", server.getReceivedMessages()[0].getFrom()[0].toString());
        } finally {
            server.stop();
        }
    }

    @Test(timeout = 30000)
    public void unreachableServerReportsTheError() throws Exception {
        // Nothing listens on the port in this test, so the handler gets an EmailException.
        assertTrue(send("Nobody listens") instanceof EmailException);
    }
}
