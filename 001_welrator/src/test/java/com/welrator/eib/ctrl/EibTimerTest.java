/*
 * Checks that an EibTimer task can be cancelled and scheduled again, and that cancelling stops a
 * periodic task.
 */
package com.welrator.eib.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class EibTimerTest {
	/**
	 * Each test instance gets a fresh timer, which is cancelled after the test.
	 */
	private final EibTimer timer = new EibTimer("test", true);

	@After
	public void stop() {
		timer.cancel();
	}

	/** The buttons cancel their ticker on release and schedule the same task on the next press. */
	@Test
	public void cancelledTaskScheduledAgainFires() throws Exception {
		final Semaphore fired = new Semaphore(0);
		EibTimerTask task = new EibTimerTask() {
			public void run() {
				fired.release();
			}
		};
		timer.schedule(task, 200);
		task.cancel();
		// Rescheduling the cancelled task at 10 ms must fire it once. The 300 ms wait outlasts the
		// first 200 ms schedule, so any second permit would come from that schedule.
		timer.schedule(task, 10);
		assertTrue(fired.tryAcquire(2, TimeUnit.SECONDS));
		Thread.sleep(300);
		assertEquals("the cancelled schedule must not fire", 0, fired.availablePermits());
	}

	@Test
	public void periodicTaskStopsOnCancel() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		final Semaphore fired = new Semaphore(0);
		EibTimerTask task = new EibTimerTask() {
			public void run() {
				runs.incrementAndGet();
				fired.release();
			}
		};
		timer.scheduleAtFixedRate(task, 0, 10);
		assertTrue(fired.tryAcquire(3, 2, TimeUnit.SECONDS));
		task.cancel();
		// The 50 ms pause lets a run already under way finish before the count is taken. The count
		// must then hold for 100 ms.
		Thread.sleep(50);
		int after = runs.get();
		Thread.sleep(100);
		assertEquals(after, runs.get());
	}
}
