/*
 * Base for scan tasks that run doInBackground once on a dedicated HandlerThread, then
 * onPostExecute on that same thread. All listener events go through notify methods that check the
 * listener and cancellation under one lock. Once cancel or onPostExecute clears the listener, no
 * further event reaches it. Cancellation is read from the thread's state, so a dead or interrupted
 * thread counts as cancelled.
 */
package com.elrerel.clean.mod.jk.scan;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.clean.a.mod.jk.type.JunkType;

public abstract class BaseScanTask<Params, Progress, Result> {

	protected Context context;
	private HandlerThread thread;
	private Handler handler;

	private boolean cancelled = false;
	private ScanListener listener;
	/**
	 * Guards listener, so a notify call and a cancel on another thread cannot interleave between
	 * the null check and the callback.
	 */
	private final Object lock = new Object();

	public BaseScanTask(ScanListener listener, Context ctx, String threadName) {
		super();
		synchronized (lock) {
			this.listener = listener;
		}
		this.context = ctx.getApplicationContext();
		thread = new HandlerThread(threadName,
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/**
	 * 取消扫描
	 */
	public void cancel() {
		synchronized (lock) {
			listener = null;
		}
		try {
			// removeCallbacks drops the task only if it has not started yet; a running scan
			// instead sees the interrupt through isCancelled.
			handler.removeCallbacks(task);
			thread.interrupt();
			thread.quit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the listener and quits the thread. Subclasses that override this without calling super
	 * keep their listener and thread after the result.
	 */
	protected void onPostExecute(Result result) {
		synchronized (lock) {
			listener = null;
		}
		thread.quit();
	}

	protected abstract Result doInBackground(Void... params);

	protected void notifyStart() {
		synchronized (lock) {
			if (listener != null && !isCancelled()) {
				listener.onStart();
			}
		}
	}

	protected void notifyJunkFound(BaseJunkInfo junk) {
		synchronized (lock) {
			if (listener != null && !isCancelled()) {
				listener.onJunkFound(junk);
			}
		}
	}

	protected void notifyJunkTypeFinished(JunkType junkType) {
		synchronized (lock) {
			if (listener != null && !isCancelled()) {
				listener.onJunkTypeFinished(junkType);
			}
		}
	}

	/**
	 * The scan starts only when this posts the task; the constructor only starts the thread.
	 */
	public void execute() {
		handler.post(task);
	}

	private Runnable task = new Runnable() {

		@Override
		public void run() {
			Result re = doInBackground();
			onPostExecute(re);
		}
	};

	/**
	 * While a scan runs, its own thread is still alive even after quit, so the interrupt flag is
	 * what a running scan sees; callbacks from other threads see either condition.
	 */
	boolean isCancelled() {
		return !thread.isAlive() || thread.isInterrupted();
	}
}
