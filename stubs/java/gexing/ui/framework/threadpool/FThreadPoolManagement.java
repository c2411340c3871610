// Stand-in for the maker's framework: a priority thread pool and repeating timer tasks.
package gexing.ui.framework.threadpool;

import gexing.ui.framework.foundation.callback.FCallback;
import gexing.ui.framework.foundation.prioritylevel.FPriorityLevelEnum;
import gexing.ui.framework.foundation.task.FTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.util.Log;

public class FThreadPoolManagement {
	private static final String TAG = "FThreadPoolManagement";
	private static FThreadPoolManagement instance;

	private ThreadPoolExecutor pool;
	private ScheduledThreadPoolExecutor timer;
	private long count;

	private FThreadPoolManagement() {
		ThreadFactory factory = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "FThreadPool");
				t.setDaemon(true);
				return t;
			}
		};
		pool = new ThreadPoolExecutor(6, 6, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), factory);
		timer = new ScheduledThreadPoolExecutor(2, factory);
	}

	public static synchronized FThreadPoolManagement getInstance() {
		if (instance == null) {
			instance = new FThreadPoolManagement();
		}
		return instance;
	}

	/** Runs task, then callback, on a pool thread; queued tasks start by priority, then in order. */
	public void RegistrationTask(FTask task, FCallback callback, FPriorityLevelEnum priority) {
		long order;
		synchronized (this) {
			order = count++;
		}
		pool.execute(new Job(task, callback, priority == null ? FPriorityLevelEnum.Normal : priority, order));
	}

	/** Runs task after delay ms, then every period ms; a task that throws does not stop it. */
	public void RegistrationTimerTask(final FTask task, long delay, long period) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					task.task();
				} catch (Exception e) {
					Log.e(TAG, "timer task failed", e);
				}
			}
		};
		if (period > 0) {
			timer.scheduleAtFixedRate(r, delay, period, TimeUnit.MILLISECONDS);
		} else {
			timer.schedule(r, delay, TimeUnit.MILLISECONDS);
		}
	}

	private static class Job implements Runnable, Comparable<Job> {
		private FTask task;
		private FCallback callback;
		private FPriorityLevelEnum priority;
		private long order;

		Job(FTask task, FCallback callback, FPriorityLevelEnum priority, long order) {
			this.task = task;
			this.callback = callback;
			this.priority = priority;
			this.order = order;
		}

		public int compareTo(Job other) {
			if (priority != other.priority) {
				return priority.ordinal() - other.priority.ordinal();
			}
			return order < other.order ? -1 : (order == other.order ? 0 : 1);
		}

		public void run() {
			try {
				task.task();
			} catch (Exception e) {
				Log.e(TAG, "task failed", e);
			}
			try {
				if (callback != null) {
					callback.call();
				}
			} catch (Exception e) {
				Log.e(TAG, "callback failed", e);
			}
		}
	}
}
