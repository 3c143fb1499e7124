/*
 * Runs a callback on a new daemon thread after an optional delay, once, or again and again when
 * cycle is true. cancel only sets a flag that the thread checks before each run, so a run already
 * going finishes and the thread exits at the next check.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

/**
 * 在后台线程里延迟执行一件事；cycle 为真时做完接着再做，直到取消
 */
public class CycleScheduler {

	public static interface Runnable {
		public void run(Object context);
	}

	final boolean cycle;
	/**
	 * volatile so a cancel from another thread is seen by the loop.
	 */
	volatile boolean canceled = false;
	volatile boolean running = false;
	Thread thread;

	public CycleScheduler(boolean cycle) {
		this.cycle = cycle;
	}

	public synchronized void schedule(final Runnable runnable, final long delay, final Object context) {
		thread = new Thread("CycleScheduler") {
			@Override
			public void run() {
				try {
					// A delay of 0 or below starts the first run at once.
					if (delay > 0)
						Thread.sleep(delay);
				} catch (InterruptedException e) {
					return;
				}
				// The flag is checked before every pass, so cancelling before the first pass means
				// the callback never runs.
				do {
					if (canceled)
						return;
					running = true;
					try {
						runnable.run(context);
					} finally {
						running = false;
					}
				} while (cycle);
			}
		};
		// Daemon, so this thread alone does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isRuning() {
		return running;
	}

	public synchronized boolean isScheduled() {
		return thread != null && thread.isAlive() && !canceled;
	}
}
