/*
 * Runs one background session sync at a time. startUpdate takes the write lock, returns at once if
 * a sync is already marked running, and otherwise sets isSync and starts a low-priority worker
 * thread. The worker calls SessionUtil.makeSessionUnSynch with the stored context and database
 * helper and logs any exception. It then clears isSync under the same lock and notifies the
 * listener, on both the normal and the exception path.
 */
package com.net.two.nine.three.tel.telink.utils.update;

import android.content.Context;

import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.socket.SessionUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SessionUpdate {

	private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private Lock lock = readWriteLock.writeLock();
	private boolean isSync = false;
	private Context context = null;
	private SessionUpdateListener sessionUpdateListener = null;
	private PlayOTOSQLiteExecute playotoSql = null;

	public interface SessionUpdateListener {
		public void onUpdateFinish();
	}

	public SessionUpdate(Context context, PlayOTOSQLiteExecute playotoSql) {
		this.context = context;
		this.playotoSql = playotoSql;
	}

	public void setPinUpdateListener(SessionUpdateListener sessionUpdateListener) {
		this.sessionUpdateListener = sessionUpdateListener;
	}

	public void startUpdate() {
		lock.lock();
		try {
			// A call made while a sync is running is dropped, not queued.
			if (isSync)
				return;
			isSync = true;
			Thread t = new Thread(syncThread);
			// NORM_PRIORITY - 2 is 5 - 2 = 3, which puts the sync below normal-priority threads.
			t.setPriority(Thread.NORM_PRIORITY - 2);
			t.start();
		} finally {
			lock.unlock();
		}
	}

	public boolean getIsSync() {
		return isSync;
	}

	private Runnable syncThread = new Runnable() {
		public void run() {
			try {
				SessionUtil.makeSessionUnSynch(context, playotoSql);
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			} finally {
				lock.lock();
				try {
					isSync = false;
				} finally {
					lock.unlock();
				}

				// The listener is called on the worker thread, after the lock is released.
				if (sessionUpdateListener != null)
					sessionUpdateListener.onUpdateFinish();
			}
		}
	};
}
