package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.dialogs;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.openide.windows.WindowManager;

/**
 * This utility class provides a common facility of displaying a progress dialog with
 * a notificaiton messages supporting multithreading.
 */
public abstract class ProgressRunnable {
    protected Logger log = Logger.getLogger(ProgressRunnable.class);
    private ProgressDialog progressDialog = null;
    /**
     * When this is set, every call is forwarded to the parent and this instance has no dialog of
     * its own. Each method must check parent before touching progressDialog.
     */
    private ProgressRunnable parent = null;

    /**
     * Constructs an object and sets a title to the dialog to be displayed
     * @param title Title of the dialog
     */
    public ProgressRunnable(String title) {
        this(title, WindowManager.getDefault().getMainWindow());
    }

    /**
     * Constructs an object
     * @param parent parent frame
     * @param title Title of the dialog
     */
    public ProgressRunnable(String title, Frame parent) {
        progressDialog = new ProgressDialog(parent);

        progressDialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        progressDialog.setOnOkButtonAction(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onButtonPress(BUTTON_OK);
            }
        });

        progressDialog.setOnCancelButtonAction(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onButtonPress(BUTTON_CANCEL);
            }
        });

        progressDialog.setTitle(title);

        // Centers the dialog over the parent using the size pack() gave it. For example, a parent
        // at x 0 with width 1000 and a dialog of width 450 give x = 500 - 225 = 275.
        Rectangle parentRect = parent.getBounds();
        Rectangle currentRect = progressDialog.getBounds();
        currentRect.setLocation((int) (parentRect.getCenterX() - currentRect.getWidth() / 2.),
                (int) (parentRect.getCenterY() - currentRect.getHeight() / 2.));
        progressDialog.setBounds(currentRect);

    }

    /**
     * Constructs an object given a parent handler
     * @param parent
     */
    public ProgressRunnable(ProgressRunnable parent) {
        // No dialog is created here. This instance relies entirely on the parent's dialog.
        this.parent = parent;
    }

    /**
     * This method provides the user an ability to display some progress percentage
     * in the dialog displayed.
     * @param indicator
     */
    protected void progress(int indicator) {
        if (parent != null) {
            parent.progress(indicator);
        } else {
            // The dialog is changed only on the event dispatch thread. The value is boxed into
            // params at call time.
            SwingUtilities.invokeLater(new RunnableWithParams(new Object[]{indicator}) {

                public void run() {
                    progressDialog.progress((Integer) params[0]);
                }
            });
        }
    }

    /**
     * This method provides the user an ability to display a progress message in
     * the dialog displayed.
     * @param message
     */
    protected void progress(String message) {
        if (parent != null) {
            parent.progress(message);
        } else {
            SwingUtilities.invokeLater(new RunnableWithParams(new Object[]{message}) {

                public void run() {
                    progressDialog.progress((String) params[0]);
                }
            });
        }
    }

    /**
     * This method provides the user an ability to display a progress message and progress
     * percentage in the dialog displayed.
     * @param message
     * @param indicator
     */
    protected void progress(String message, int indicator) {
        // This queues two events. invokeLater keeps their order, so the bar updates before the
        // text.
        progress(indicator);
        progress(message);
    }

    /**
     * This method provides the user an ability to display an error message in the
     * dialog displayed.
     * @param message
     */
    protected void error(String message) {
        if (parent != null) {
            parent.error(message);
        } else {
            SwingUtilities.invokeLater(new RunnableWithParams(new Object[]{message}) {

                public void run() {
                    progressDialog.error((String) params[0]);
                }
            });
        }
    }

    protected void log(String message) {
        if (parent != null) {
            parent.log(message);
        } else {
            SwingUtilities.invokeLater(new RunnableWithParams(new Object[]{message}) {

                public void run() {
                        progressDialog.log((String) params[0]);
                }
            });
        }
    }

    protected void setOkButton(String text, boolean enabled) {
        if (parent != null) {
            parent.setOkButton(text, enabled);
        } else {
            try {
                // invokeAndWait makes sure the new button state is in place before this returns,
                // for example before waitForButton checks it. On the event dispatch thread
                // invokeAndWait throws, and the catch only logs it, so call this from the worker.
                SwingUtilities.invokeAndWait(new RunnableWithParams(new Object[]{text, enabled}) {

                    public void run() {
                        progressDialog.setOkButton((String) params[0], (Boolean) params[1]);
                    }
                });
            } catch (Throwable th) {
                log.error(th);
            }
        }
    }

    protected void setCancelButton(String text, boolean enabled) {
        if (parent != null) {
            parent.setCancelButton(text, enabled);
        } else {
            try {
                SwingUtilities.invokeAndWait(new RunnableWithParams(new Object[]{text, enabled}) {

                    public void run() {
                        progressDialog.setCancelButton((String) params[0], (Boolean) params[1]);
                    }
                });
            } catch (Throwable th) {
                log.error(th);
            }
        }
    }

    private Object buttonSync = new Object();
    private int buttonPressed = BUTTON_NONE;

    protected int waitForButton() {
        if (parent != null) {
            return parent.waitForButton();
        }
        // With both buttons disabled no press can arrive, so this returns at once instead of
        // waiting forever.
        if (!progressDialog.isCancelButtonEnabled() && !progressDialog.isOkButtonEnabled()) {
            return BUTTON_NONE;
        }

        synchronized (buttonSync) {
            try {
                // Woken by onButtonPress. An interrupt, as sent by closeDialog, returns
                // BUTTON_NONE.
                while (buttonPressed == BUTTON_NONE) {
                    buttonSync.wait();
                }
                int button = buttonPressed;
                buttonPressed = BUTTON_NONE;

                return button;
            } catch (InterruptedException ex) {
                return BUTTON_NONE;
            }
        }
    }

    /**
     * This method must be implemented by the user classes in order to exexute his own
     * logic.
     */
    public abstract Object process();

    /**
     * Runs on the event dispatch thread from the dialog's button callbacks and wakes any worker
     * blocked in waitForButton.
     */
    public void onButtonPress(int button) {
        if (parent != null) {
            parent.onButtonPress(button);
        } else {
            synchronized (buttonSync) {
                buttonPressed = button;

                buttonSync.notifyAll();
            }
        }
    }
    /**
     * Reference variable to the worker thread.
     */
    private Thread thread = null;

    /**
     * Starts a worker thread which runs separately the process logic
     * defined in the sub classes
     */
    public synchronized void start() {
        // Only the root instance owns a worker. A child calls its own process() directly inside
        // the parent's. A second start while a worker is running is ignored.
        if (parent != null) {
            log.fatal("BUG! This method canot be called when parent is attached! Call directly process() method!");
            throw new RuntimeException("BUG! This method cannot be called when parent is attached!");
        } else if (thread != null) {
            log.error("Already started!");
            return;
        }
        thread = new Thread(new Worker());
        // Daemon, so a worker that is still running does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sub class for the worker thread.
     */
    private class Worker implements Runnable {

        public void run() {
            try {
                // Uses invokeLater because setVisible on the modal dialog blocks until the dialog
                // is hidden. Waiting for it here would stall the worker before process() runs.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        progressDialog.setVisible(true);
                    }
                });

                try {
                    process();
                } catch (RuntimeException re) {
                    log.error(re);
                }

                // Waits until the dialog is gone before the worker ends and thread is cleared.
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        progressDialog.setVisible(false);
                        progressDialog.dispose();
                    }
                });
            } catch (InterruptedException ie) {
                log.debug(ie);
            } catch (InvocationTargetException ite) {
                log.error(ite);
            } finally {
                // Uses the same lock as start() and closeDialog, so start sees thread cleared only
                // once the worker is done.
                synchronized (ProgressRunnable.this) {
                    thread = null;
                }
            }
        }
    }

    /**
     * Event handler for the frame closing event
     * @param evt
     */
    private void closeDialog(WindowEvent evt) {
        synchronized (this) {
            if (thread != null) {
                // The interrupt ends a wait in waitForButton or invokeAndWait. To stop sooner,
                // process() has to check the interrupt flag itself.
                thread.interrupt();
            }
        }

        if (parent != null) {
            parent.closeDialog(evt);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    progressDialog.setVisible(false);
                    progressDialog.dispose();
                }
            });
        }
    }

    /**
     * Runnable carrying a generic set of parameters
     */
    private abstract class RunnableWithParams implements Runnable {

        Object[] params;

        RunnableWithParams(Object[] params) {
            this.params = params;
        }

        public abstract void run();
    }
    public static final int BUTTON_NONE = 0;
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_CANCEL = 2;
}
