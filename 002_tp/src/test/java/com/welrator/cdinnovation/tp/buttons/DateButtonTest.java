/*
 * Presses and releases a DateButton so its date dialog comes up. A helper thread answers the
 * dialog with OK, and the test then checks that the date set before, 5 March 2020, is unchanged.
 * The test is skipped without a display.
 */
package com.welrator.cdinnovation.tp.buttons;

import static org.junit.Assert.assertEquals;

import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetTimeAndDateDialog;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import org.junit.Assume;
import org.junit.Test;

public class DateButtonTest {

    /**
     * The timeout ends the run if the dialog never shows or never closes.
     */
    @Test(timeout = 60000)
    public void okInTheDateDialogKeepsTheShownMonthAndYear() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ObjectCanvas canvas = new ObjectCanvas(800, 600, true, false);
        Frame frame = new Frame();
        frame.add(canvas);
        DateButton b = new DateButton("", 0, 0, 100, 40, null, null);
        b.setCanvas(canvas);
        b.setInputType(1);
        b.setAutoUpdate(true);
        b.setRunning(Boolean.FALSE);
        // Only year, month and day are set. The time of day stays at the current time, which the
        // test does not check.
        Calendar shown = Calendar.getInstance();
        shown.set(2020, Calendar.MARCH, 5);
        b.setDate(shown);

        // Polls every 50 ms for a showing date dialog, then presses its OK button on the event
        // thread and ends. An interrupt also ends the thread.
        Thread ok = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows())
                    if (w instanceof SetTimeAndDateDialog && w.isShowing()) {
                        EventQueue.invokeLater(() -> press(w, " OK "));
                        return;
                    }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ok.start();
        try {
            // The assertions run only after both calls return. The finally block disposes the
            // frame even if a call throws.
            b.setPressed(true, 0, 0);
            b.setPressed(false, 0, 0);
        } finally {
            frame.dispose();
        }
        assertEquals(2020, b.getDate().get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, b.getDate().get(Calendar.MONTH));
        assertEquals(5, b.getDate().get(Calendar.DATE));
    }

    /**
     * Searches the container tree depth first for a Button whose label matches exactly, spaces
     * included. It calls that button's action listeners directly and returns true at the first
     * match.
     */
    private static boolean press(java.awt.Container c, String label) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof Button && label.equals(((Button) k).getLabel())) {
                for (ActionListener l : ((Button) k).getActionListeners())
                    l.actionPerformed(new ActionEvent(k, ActionEvent.ACTION_PERFORMED, label));
                return true;
            }
            if (k instanceof java.awt.Container && press((java.awt.Container) k, label))
                return true;
        }
        return false;
    }
}
