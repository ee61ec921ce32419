/*
 * Builds a ProgressDialog on the event thread, logs a message with a CR LF line break and then a
 * plain one, and disposes it; the test passes if none of these calls throws.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.dialogs;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The progress log takes messages with Windows line ends. */
public class ProgressDialogTest {

    @Test
    public void logTakesCrLfLines() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            ProgressDialog dialog = new ProgressDialog(null);
            dialog.log("first\r\nsecond");
            dialog.log("third");
            dialog.dispose();
        });
    }
}
