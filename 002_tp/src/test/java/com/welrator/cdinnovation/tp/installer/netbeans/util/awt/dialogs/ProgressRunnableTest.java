/*
 * Starts a ProgressRunnable whose process throws, waits up to ten seconds for ProgressDialog
 * windows to stop showing, and fails if one still shows. All ProgressDialog windows and the parent
 * frame are disposed before the assertion, so a failing run leaves no window open.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.dialogs;

import static org.junit.Assert.assertFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** A failing process still closes its progress dialog. */
public class ProgressRunnableTest {

    /**
     * True while any ProgressDialog window is showing, false when none is.
     */
    private static boolean progressDialogShowing() {
        for (Window w : Window.getWindows()) {
            if (w instanceof ProgressDialog && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 60000)
    public void dialogClosesWhenProcessFails() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Counted down inside process, so the test knows the worker has begun before it looks at
        // dialogs.
        final CountDownLatch started = new CountDownLatch(1);
        Frame parent = new Frame();
        parent.setBounds(100, 100, 300, 300);
        new ProgressRunnable("Failing", parent) {
            public Object process() {
                started.countDown();
                throw new IllegalStateException("process failed");
            }
        }.start();
        started.await();
        // An empty task on the event thread; once it has run, what was posted to the queue before
        // it has been handled.
        SwingUtilities.invokeAndWait(() -> { });
        // Polls every 100 ms for at most 10000 ms; the 60000 ms test timeout bounds the whole
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (progressDialogShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // Read before the cleanup below, since disposing the dialogs would change the answer.
        boolean showing = progressDialogShowing();
        for (Window w : Window.getWindows()) {
            if (w instanceof ProgressDialog) {
                // Disposed later on the event thread, where Swing windows are handled.
                SwingUtilities.invokeLater(w::dispose);
            }
        }
        parent.dispose();
        assertFalse(showing);
    }
}
