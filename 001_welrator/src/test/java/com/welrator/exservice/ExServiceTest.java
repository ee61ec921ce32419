/*
 * Runs shell processes through ExService and checks its hooks and restart handling. With
 * autorestart on, a process that ends is started again, and a start right after a stop still runs.
 */
package com.welrator.exservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExServiceTest {

    @Test(timeout = 20000)
    public void endedProcessIsRestarted() throws Exception {
        List<String> out = new CopyOnWriteArrayList<String>();
        List<Integer> ends = new CopyOnWriteArrayList<Integer>();
        CountDownLatch twoRuns = new CountDownLatch(2);
        ExService service = new ExService("sh") {
            protected Process exec() throws IOException {
                // Each run reads one line, echoes it prefixed with "got ", and exits with 3.
                return new ProcessBuilder("/bin/sh", "-c", "read line; echo \"got $line\"; exit 3").start();
            }

            protected void onStart(Process p) {
                // The command is written to the new process while it waits in read.
                command("hello");
            }

            protected void onOutput(String line) {
                out.add(line);
            }

            protected void onEnd(int exitCode) {
                ends.add(exitCode);
                twoRuns.countDown();
            }
        };
        // With autorestart on, each exit starts another run, so the latch reaches two ends.
        service.setAutorestart(true);
        service.startService();
        assertTrue(twoRuns.await(15, TimeUnit.SECONDS));
        service.stopService();
        // Only the first two entries are compared, because a third run may already have begun
        // before stopService.
        assertEquals(List.of(3, 3), ends.subList(0, 2));
        assertEquals(List.of("got hello", "got hello"), out.subList(0, 2));
    }

    @Test(timeout = 20000)
    public void startRightAfterStopRunsAgain() throws Exception {
        CountDownLatch twoStarts = new CountDownLatch(2);
        ExService service = new ExService("sleep") {
            protected Process exec() throws IOException {
                return new ProcessBuilder("sleep", "30").start();
            }

            protected void onStart(Process p) {
                twoStarts.countDown();
            }

            protected void onEnd(int exitCode) {
                // This slows end handling, so the second startService arrives while the stopped
                // run is still ending.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        };
        service.startService();
        while (!service.isRunning()) Thread.sleep(50);
        service.stopService();
        // This start must not be lost: onStart has to run a second time.
        service.startService();
        assertTrue(twoStarts.await(10, TimeUnit.SECONDS));
        service.stopService();
    }
}
