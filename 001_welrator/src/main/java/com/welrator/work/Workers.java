package com.welrator.work;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * A pool of worker threads that run added work in order. It keeps at least min threads once
 * started, starts more (up to max) while work waits and no thread is free, and lets threads
 * above min end after a minute without work. The threads are daemons.
 */
public class Workers {

    private static final Logger log = Logger.getLogger(Workers.class);

    private static final long IDLE_MS = 60000L;

    private final int min;
    private final int max;
    private final LinkedList<Work> queue = new LinkedList<Work>();
    private int threads = 0;
    private int idle = 0;

    public Workers(int min, int max) {
        this.min = Math.max(0, min);
        // max is at least 1 and at least min; for example, (2, 0) gives a max of 2.
        this.max = Math.max(1, Math.max(min, max));
    }

    public synchronized void addWork(Work work) {
        queue.add(work);
        // A new thread starts only when none is waiting; otherwise one waiting thread is woken. At
        // max, the work waits in the queue.
        if ((idle == 0) && (threads < max)) {
            threads++;
            Thread t = new Thread(this::runWorker, "Worker-" + threads);
            t.setDaemon(true);
            t.start();
        } else {
            notify();
        }
    }

    private void runWorker() {
        while (true) {
            Work work;
            synchronized (this) {
                // The idle deadline restarts after each piece of work.
                long end = System.currentTimeMillis() + IDLE_MS;
                while (queue.isEmpty()) {
                    long left = end - System.currentTimeMillis();
                    // Only threads above min end after idling; the others go on waiting.
                    if ((left <= 0) && (threads > min)) {
                        threads--;
                        return;
                    }
                    idle++;
                    try {
                        // Past the deadline, a thread kept for min waits another full minute.
                        wait(left > 0 ? left : IDLE_MS);
                    } catch (InterruptedException e) {
                        threads--;
                        return;
                    } finally {
                        // idle counts only the threads inside wait; addWork uses it to decide
                        // whether to start a thread.
                        idle--;
                    }
                }
                work = queue.removeFirst();
            }
            try {
                // Runs outside the lock, so other threads can take work meanwhile.
                work.execute();
            } catch (Throwable t) {
                // A failed piece of work is logged and the thread goes on.
                log.error("Work " + work + " failed: " + t.getMessage(), t);
            }
        }
    }
}
