/*
 * Supervises a child process on a daemon monitor thread: each cycle calls exec(), starts two
 * daemon reader threads that feed the stdout and stderr lines to the hooks, then polls for the
 * exit. It loops again after a one-second pause only while autorestart is on and the service has
 * not been stopped. The monitor field and the stopped flag, guarded by the instance lock, decide
 * which thread may keep looping, so a stop or a newer start ends an older monitor. The process
 * field is volatile, so command, waitFor and isRunning on any thread see the latest child.
 */
package com.welrator.exservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * An external program run as a service: {@link #exec()} starts the child process, its standard
 * output and error lines come to {@link #onOutput}/{@link #onError}, {@link #command} sends a line
 * to its standard input. While it runs {@link #onIdle} is called about once a second; when it ends
 * {@link #onEnd} gets the exit code, and with autorestart on the service starts it again.
 */
public abstract class ExService {

    private static final Logger log = Logger.getLogger(ExService.class);

    private static final long IDLE_MS = 1000L;
    private static final long RESTART_DELAY_MS = 1000L;

    private final String name;
    private volatile boolean autorestart = false;
    private volatile boolean stopped = true;
    private volatile Process process = null;
    /**
     * The thread running runService; it is replaced on each real start, so only the newest one
     * passes isCurrentMonitor.
     */
    private Thread monitor = null;

    public ExService(String name) {
        this.name = name;
    }

    /** starts the child process */
    protected abstract Process exec() throws IOException;

    protected void onStart(Process process) {
    }

    protected void onOutput(String line) {
    }

    protected void onError(String line) {
    }

    protected void onIdle(Process process) {
    }

    protected void onEnd(int exitCode) {
    }

    public void setAutorestart(boolean autorestart) {
        this.autorestart = autorestart;
    }

    public boolean isRunning() {
        Process p = process;
        return (p != null) && p.isAlive();
    }

    public synchronized void startService() {
        // A live, unstopped monitor means the service already runs, so the call does nothing;
        // after stopService a new monitor starts even if the old one has not ended yet.
        if ((monitor != null) && monitor.isAlive() && !stopped) return;
        stopped = false;
        monitor = new Thread(this::runService, "ExService-" + name);
        // Daemon, so a running service does not keep the JVM alive.
        monitor.setDaemon(true);
        monitor.start();
    }

    /** ends the child process and the service, with no restart */
    public void stopService() {
        Thread m;
        synchronized (this) {
            // Set under the lock so the monitor sees it at its next isCurrentMonitor check.
            stopped = true;
            m = monitor;
        }
        // Destroying the child ends the exit poll, and the interrupt also breaks the monitor out
        // of the restart sleep.
        Process p = process;
        if (p != null) p.destroy();
        if (m != null) m.interrupt();
    }

    /** waits up to millis for the child process to end */
    public void waitFor(long millis) throws InterruptedException {
        Process p = process;
        if (p != null) p.waitFor(millis, TimeUnit.MILLISECONDS);
    }

    /** sends one line to the child's standard input */
    public void command(String line) {
        Process p = process;
        if ((p == null) || !p.isAlive()) {
            log.warn(name + ": not running, command '" + line + "' dropped.");
            return;
        }
        try {
            OutputStream os = p.getOutputStream();
            // Locking on the stream keeps lines sent by concurrent callers from interleaving.
            synchronized (os) {
                os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch (IOException e) {
            log.error(name + ": command '" + line + "' failed: " + e.getMessage());
        }
    }

    private synchronized boolean isCurrentMonitor() {
        return !stopped && (monitor == Thread.currentThread());
    }

    private void runService() {
        while (isCurrentMonitor()) {
            Process p;
            try {
                p = exec();
            } catch (IOException e) {
                log.error(name + ": unable to start: " + e.getMessage());
                // A failed exec still counts as a cycle: with autorestart on, the start is tried
                // again after the delay.
                p = null;
            }
            if (p != null) {
                process = p;
                Thread outReader = reader(p.getInputStream(), this::onOutput, "out");
                Thread errReader = reader(p.getErrorStream(), this::onError, "err");
                // The readers are started before onStart, so output written while the hook runs is
                // already being drained.
                onStart(p);
                try {
                    while (!p.waitFor(IDLE_MS, TimeUnit.MILLISECONDS)) onIdle(p);
                    outReader.join(IDLE_MS);
                    errReader.join(IDLE_MS);
                } catch (InterruptedException e) {
                    // An interrupt from stopService lands here and kills the child; exitCode then
                    // waits for it to end.
                    p.destroy();
                }
                // Blocks until the child has ended; if interrupted here it returns -1 and restores
                // the interrupt flag, which then ends the restart sleep at once.
                int code = exitCode(p);
                log.info(name + ": ended with " + code);
                onEnd(code);
            }
            // Without autorestart a single cycle is all; a stopped service with autorestart leaves
            // at the next loop check or at the interrupted sleep.
            if (!autorestart) break;
            try {
                Thread.sleep(RESTART_DELAY_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (this) {
            // Only the current monitor marks the service stopped, so an older thread ending late
            // does not undo a newer start.
            if (monitor == Thread.currentThread()) stopped = true;
        }
    }

    private static int exitCode(Process p) {
        try {
            return p.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private Thread reader(InputStream is, Consumer<String> sink, String kind) {
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    try {
                        sink.accept(line);
                    } catch (Throwable th) {
                        log.error(name + ": output handler failed", th);
                    }
                }
            } catch (IOException e) {
                // An IOException ends this reader with only a debug log.
                log.debug(name + ": " + kind + " closed: " + e.getMessage());
            }
        }, "ExService-" + name + "-" + kind);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
