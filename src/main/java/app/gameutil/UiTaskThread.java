/*
 * Hands queued Runnables to the activity's UI thread one at a time. After each handoff the thread
 * marks itself busy and waits until clearBusy is called, and it also waits while paused. The queue
 * object's monitor guards busy and paused and carries the notify that wakes the loop.
 */
package app.gameutil;

import android.app.Activity;

import java.util.concurrent.LinkedBlockingQueue;

public final class UiTaskThread extends Thread {

	public final Activity activity;
	public final LinkedBlockingQueue queue;
	public boolean busy, paused;
	public int delayMs;

	public UiTaskThread(Activity activity) {
		this.busy = false;
		this.paused = false;
		this.delayMs = 0;
		this.activity = activity;
		this.queue = new LinkedBlockingQueue();
	}

	public final boolean isPaused() {
		synchronized (queue) {
			return paused;
		}
	}

	public final boolean isBusy() {
		synchronized (queue) {
			return busy;
		}
	}

	public final void clearBusy() {
		synchronized (queue) {
			busy = false;
			queue.notify();
		}
	}

	public final void setPaused(boolean paused) {
		synchronized (queue) {
			if (this.paused != paused) {
				this.paused = paused;
				if (!paused)
					queue.notify();
			}
		}
	}

	public final void setBusy(boolean busy) {
		synchronized (queue) {
			this.busy = busy;
		}
	}

	public final void post(Runnable task) {
		queue.add(task);
	}

	@Override
	public final synchronized void run() {
		setBusy(false);
		try {
			while (true) {
				// delayMs adds a fixed pause before each task.
				if (delayMs > 0)
					Thread.sleep(delayMs);
				synchronized (queue) {
					while (isBusy() || isPaused()) {
						queue.wait();
					}
				}
				// take blocks outside the monitor while the queue is empty, so post needs no
				// notify. Interrupting the thread ends the loop.
				Runnable task = (Runnable) queue.take();
				setBusy(true);
				activity.runOnUiThread(task);
			}
		} catch (InterruptedException ignored) {
		}
	}

}
