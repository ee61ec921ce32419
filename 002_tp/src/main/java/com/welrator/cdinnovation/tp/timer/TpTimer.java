package com.welrator.cdinnovation.tp.timer;

import com.welrator.eib.ctrl.EibTimer;

/**
 * This class maintains a single timer for use by various TP components.
 *
 */
public class TpTimer {
	private static EibTimer timerInstance = null;

	private static class ShutdownThread extends Thread {
		/**
		 * Runs this thread
		 */
		public void run() {
			System.out.println("TpTimer-ShutdownThread: Activated!");
			TpTimer.shutdownTimer();
		}
	}

	private TpTimer() {
	}

	/**
	 * Retrieves the single instance of the Timer to be used across all TPs
	 */
	public synchronized static EibTimer getTimer() {
		if (timerInstance == null) {
			// A new hook is registered each time the timer is recreated after shutdownTimer(), so
			// hooks accumulate; each one cancels whatever instance is current at exit.
			Runtime.getRuntime().addShutdownHook(
					new TpTimer.ShutdownThread());
			timerInstance = new EibTimer("TpTimer", true);
		}
		return timerInstance;
	}

	/**
	 * Cancels the single instance of the Timer to be used across all TPs
	 */
	public synchronized static void shutdownTimer() {
		// Guarded by the class lock shared with getTimer(), so cancel and reset cannot interleave
		// with creation.
		if (timerInstance != null) {
			timerInstance.cancel();
			timerInstance = null;
		}
	}
}
