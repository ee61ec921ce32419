/*
 * Checks that Workers runs queued Work in order and keeps working after a Work throws.
 */
package com.welrator.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WorkersTest {

    @Test
    public void workerRunsWorkInOrderAndSurvivesAFailure() throws Exception {
        Workers workers = new Workers(1, 1);
        List<Integer> done = new CopyOnWriteArrayList<Integer>();
        CountDownLatch latch = new CountDownLatch(1);
        // This work throws, and the next one must still run.
        workers.addWork(new Work() {
            public Object execute() {
                done.add(1);
                throw new IllegalStateException("failing work");
            }
        });
        workers.addWork(new Work() {
            public Object execute() {
                done.add(2);
                latch.countDown();
                return null;
            }
        });
        // The latch opens when the second work runs, and the list then shows both ran in order.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(1, 2), done);
    }
}
