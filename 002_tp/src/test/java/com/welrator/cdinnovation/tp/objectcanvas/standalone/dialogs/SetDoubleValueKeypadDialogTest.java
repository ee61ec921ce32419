/*
 * Drives AWT dialogs from a background thread. answer polls the open windows until one of the
 * given class shows with a text field. On the event thread it then types the text, presses OK and,
 * if the dialog still shows, Cancel. press and field walk the component tree to find buttons by
 * label and the first TextField. answer is started before the dialog is built, so the watcher is
 * already polling when the dialog appears.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import static org.junit.Assert.assertFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The keypad refuses a value with two decimal points. */
public class SetDoubleValueKeypadDialogTest {

    /**
     * Calls every action listener of each matching button directly, with the label as command.
     * Only non-matching containers are searched further, so buttons nested anywhere with that
     * label are pressed.
     */
    static void press(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof Button && label.equals(((Button) k).getLabel())) {
                for (ActionListener l : ((Button) k).getActionListeners()) {
                    l.actionPerformed(new ActionEvent(k, ActionEvent.ACTION_PERFORMED, label));
                }
            } else if (k instanceof Container) {
                press((Container) k, label);
            }
        }
    }

    /**
     * Returns the first TextField in depth-first order, or null when the tree has none.
     */
    static TextField field(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof TextField) {
                return (TextField) k;
            }
            if (k instanceof Container && field((Container) k) != null) {
                return field((Container) k);
            }
        }
        return null;
    }

    /** Once the dialog shows, types text, presses OK and, if the dialog stays open, Cancel. */
    static void answer(final Class<?> dialogClass, final String text, final String ok, final String cancel) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        // Requiring the window to be showing and to contain a field ensures the
                        // dialog is built before text is typed.
                        if (dialogClass.isInstance(w) && w.isShowing() && field(w) != null) {
                            SwingUtilities.invokeAndWait(() -> {
                                field(w).setText(text);
                                press(w, ok);
                                // A refused value leaves the dialog open; Cancel then closes it,
                                // so the blocked caller can return.
                                if (w.isShowing()) {
                                    press(w, cancel);
                                }
                            });
                            return;
                        }
                    }
                    // Polls every 100 ms. The daemon flag keeps the thread from holding the JVM
                    // open, and the test timeout bounds the wait.
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test(timeout = 60000)
    public void twoDecimalPointsAreRefused() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The labels must equal the dialog's button labels exactly.
        answer(SetDoubleValueKeypadDialog.class, "1.2.3", "Enter", "Cancel");
        SetDoubleValueKeypadDialog d = new SetDoubleValueKeypadDialog(null, new Font("Arial", Font.PLAIN, 12),
                null, "Set Value:", "Set Value:", 5.0, 0.0, 10.0);
        assertFalse(d.okPressed());
    }
}
