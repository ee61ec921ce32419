package com.welrator.eib.ctrl;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

/**
 * A timer like java.util.Timer: one background thread runs its {@link EibTimerTask}s one after
 * the other. A task that was cancelled may be scheduled again (see EibTimerTask). A task that
 * throws is logged; a periodic one keeps its schedule.
 */
public class EibTimer {
	private static Logger log = Logger.getLogger(EibTimer.class);

	private final ScheduledThreadPoolExecutor executor;

	/**
	 * @param name name of the timer thread
	 * @param daemon whether the thread is a daemon, so it does not keep the JVM alive
	 */
	public EibTimer(final String name, final boolean daemon) {
		// A single thread: tasks run one after the other, and a long task delays every later one.
		executor = new ScheduledThreadPoolExecutor(1, r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(daemon);
			return t;
		});
		// Cancelled tasks leave the queue at once, so buttons that cancel on each release do not
		// pile them up.
		executor.setRemoveOnCancelPolicy(true);
		// After cancel(), delayed tasks still queued are dropped instead of run.
		executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
	}

	/** Runs the task once after delay ms. */
	public void schedule(EibTimerTask task, long delay) {
		arm(task, delay, () -> executor.schedule(guarded(task), delay, TimeUnit.MILLISECONDS));
	}

	/** Runs the task after delay ms, then again period ms after each run (fixed delay). */
	public void schedule(EibTimerTask task, long delay, long period) {
		// With period 100 and a run of 30 ms, the next run starts 130 ms after the last one
		// started.
		arm(task, delay, () -> executor.scheduleWithFixedDelay(guarded(task), delay, period, TimeUnit.MILLISECONDS));
	}

	/** Runs the task after delay ms, then every period ms counted from the first run. */
	public void scheduleAtFixedRate(EibTimerTask task, long delay, long period) {
		// With period 100 and a run of 30 ms, the next run starts 100 ms after the last one
		// started.
		arm(task, delay, () -> executor.scheduleAtFixedRate(guarded(task), delay, period, TimeUnit.MILLISECONDS));
	}

	/**
	 * Stops the timer: scheduled tasks are discarded, a running task finishes (it is not
	 * interrupted), and no task may be scheduled any more.
	 */
	public void cancel() {
		executor.shutdown();
	}

	private static void arm(EibTimerTask task, long delay, Supplier<ScheduledFuture<?>> scheduling) {
		// Checked before scheduling, as in java.util.Timer. The executor rejects a period of 0 or
		// less with IllegalArgumentException.
		if (delay < 0)
			throw new IllegalArgumentException("Negative delay.");
		try {
			// Replaces, and so cancels, any earlier schedule of the same task (see setFuture).
			task.setFuture(scheduling.get());
		} catch (RejectedExecutionException e) {
			// A shut-down executor rejects new tasks; this is reported as IllegalStateException,
			// as java.util.Timer does.
			throw new IllegalStateException("Timer already cancelled.", e);
		}
	}

	private static Runnable guarded(EibTimerTask task) {
		return () -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				log.error("Timer task " + task.getClass().getName() + " failed", e);
			}
		};
	}
}
