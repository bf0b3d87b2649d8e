/*
 * Cleans a list of junk items on its own HandlerThread and reports progress as EventBus events. It
 * posts CleanStartEvent with the total selected size, one CleanProgressEvent per cleaned item,
 * then CleanFinishedEvent. start posts the work; stop removes a pending task and interrupts and
 * quits the thread, which the loop checks before each item.
 */
package com.elrerel.clean.mod.jk.scan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
*   <pre>
 * 静默清理
 * </pre>
 */
public class JunkCleaner {

	private Handler handler;
	private HandlerThread thread;
	private List<BaseJunkInfo> junks;

	/**
	 * Cleans only the items whose isSelected is true, one after another on its own background
	 * thread, and posts progress through EventBus.
	 */
	public JunkCleaner(List<BaseJunkInfo> junks, String threadName) {
		super();
		thread = new HandlerThread(threadName,
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new Handler(thread.getLooper());
		this.junks = junks;
	}

	private Void cleanJunks(Void... params) {
		// The total is summed before any cleaning, so every progress event can be set against a
		// fixed total. For example, selected sizes 300 and 200 give 500; remainingSize is then 200
		// after the first item and 0 after the second.
		long totalSize = 0;
		for (BaseJunkInfo junk : junks) {
			if (junk.isSelected()) {
				totalSize += junk.getSize();
			}
		}
		EventBus.getDefault().post(new CleanStartEvent(totalSize));

		long remainSize = totalSize;
		for (BaseJunkInfo junk : junks) {
			if (isStopped()) {
				break;
			}
			if (junk.isSelected()) {
				remainSize -= junk.getSize();
				junk.clean();
				EventBus.getDefault().post(new CleanProgressEvent(junk, totalSize, remainSize));
			}
		}

		// This clears the list passed to the constructor, and the finished event is posted even
		// when stop ended the loop early.
		junks.clear();
		EventBus.getDefault().post(new CleanFinishedEvent());
		// The thread quits itself after one run, so start has no effect a second time.
		thread.quit();
		return null;
	}

	public boolean isStopped() {
		return !thread.isAlive() || thread.isInterrupted();
	}

	public void start() {
		handler.post(cleanTask);
	}

	public void stop() {
		if (handler != null) {
			handler.removeCallbacks(cleanTask);
		}
		if (thread != null) {
			thread.interrupt();
			thread.quit();
		}
	}

	private Runnable cleanTask = new Runnable() {

		@Override
		public void run() {
			cleanJunks();
		}
	};

	public static final class CleanStartEvent {
		public final long totalSize;

		public CleanStartEvent(long size) {
			totalSize = size;
		}
	}

	public static final class CleanProgressEvent {
		public final BaseJunkInfo junk;
		public final long totalSize;
		public final long remainingSize;

		public CleanProgressEvent(BaseJunkInfo junk, long total, long remaining) {
			this.junk = junk;
			this.totalSize = total;
			this.remainingSize = remaining;
		}
	}

	public static final class CleanFinishedEvent {
	}

}
