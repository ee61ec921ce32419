package com.welrator.eib.ctrl;

import java.util.concurrent.ScheduledFuture;

/**
 * A task that an {@link EibTimer} runs once or repeatedly, like java.util.TimerTask.
 * Unlike TimerTask, a cancelled (or finished) task may be scheduled again: the buttons
 * cancel their ticker on release and schedule the same task on the next press.
 * A task holds at most one schedule; scheduling it again replaces the earlier one.
 */
public abstract class EibTimerTask implements Runnable {
	/** the pending run(s) of this task, null when it is not scheduled */
	private ScheduledFuture<?> future = null;

	/**
	 * The action of this task; called on the timer's thread.
	 */
	public abstract void run();

	/**
	 * Stops this task: a pending run does not happen, a periodic task runs no more.
	 * A run in progress finishes. Cancelling an unscheduled task does nothing.
	 */
	public synchronized void cancel() {
		if (future != null) {
			// false: a run in progress is not interrupted.
			future.cancel(false);
			// A second cancel then does nothing. A finished one-shot task keeps its future until
			// now, and cancelling that future has no effect.
			future = null;
		}
	}

	/**
	 * Called by EibTimer: cancels the earlier schedule and keeps the new one.
	 */
	synchronized void setFuture(ScheduledFuture<?> f) {
		// Both steps hold the same lock, so a concurrent cancel() sees either the old schedule or
		// the new one.
		cancel();
		future = f;
	}
}
