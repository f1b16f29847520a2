/*
 * Downloads a URL into a file on an AsyncTask, showing an optional ProgressBar and reporting
 * progress and the outcome to a DownloadListener. doInBackground streams the data into outPath and
 * refreshes checkTime on each chunk. Meanwhile timeoutHandler polls every 500 ms, and after 5
 * seconds without activity it checks the file, reports, and cancels the task. downloadState guards
 * the final report: whichever of onPostExecute or the watchdog acts first sets it away from 0, so
 * the other does nothing. A file whose length differs from the content length is deleted. A
 * matching file also gets a marker file named outPath plus "done".
 */
package com.net.two.nine.three.tel.telink.utils.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * @ClassName: TalkHttpDownloadTask
 * @Description:다운로드 기능을 제공한다
 */
public class TalkHttpDownloadTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Buffer size for the buffered streams only. The read loop uses its own 10240-byte array.
	 */
	private static final int			IO_BUFFER_SIZE	= 8 * 1024;
	/**
	 * onDownLoadProgress is called from the background thread while bytes arrive. The watchdog and
	 * onPostExecute call the listener from their handler threads.
	 */
	public static interface DownloadListener {
		public void onDownLoadProgress(Object key, String savePath, int contentSize, int totalSize);
		public void onDownLoadCancel(Object key, String url, String savePath, View view, ProgressBar pb);
		public void onDownLoadComplete(Object key, String url, String savePath, View view, ProgressBar pb);
		public void onDownLoadFail(Object key, String url, String savePath, View view, ProgressBar pb);
	}
	private Context						mContext;
	/**
	 * Created on the constructing thread. It is used to post the storage-full dialog from the
	 * background thread.
	 */
	private Handler						handler 		= new Handler();

	private DownloadListener			listener;
	private ProgressBar					pb;
	private View						view;
	private String						outPath;
	private String						urlString;
	private Object						key;

	private boolean						isCancel		= false;

	/**
	 * 0 until a response arrives, then the Content-Length, or -1 when none is given. After a
	 * complete read with no length, it becomes the byte count.
	 */
	private int							maxSize;

	/**
	 * 0 while running, 1 once onPostExecute has reported, 2 once the watchdog has timed out.
	 */
	private int							downloadState	= 0;

	private long						checkTime		= 0;
	File								outputFile		= null;

	// checks every 500 ms whether the download has stalled for more than 5 seconds
	Handler								timeoutHandler	= new Handler() {
															public void handleMessage(Message msg) {
																switch (msg.what) {
																// Example: if the last chunk arrived at 10,000 ms,
																// polls up to 15,000 reschedule, and the first poll
																// after 15,000 times the download out.
																case 800023:
																	if (downloadState == 0) {
																		if (checkTime + 5000 < System.currentTimeMillis()) {
																			downloadState = 2;

																			// With an unknown length (-1), the watchdog cancels
																			// without notifying the listener.
																			if (outputFile != null && maxSize != -1) {
																				if (outputFile.length() == 0) {
																					if (outputFile.exists()) {
																						outputFile.delete();
																					}

																					listener.onDownLoadFail(key, urlString, outPath, view, pb);
																				} else if (outputFile.length() != maxSize) {
																					if (outputFile.exists()) {
																						outputFile.delete();
																					}

																					listener.onDownLoadFail(key, urlString, outPath, view, pb);
																				} else {
																					listener.onDownLoadProgress(key, outPath, maxSize, maxSize);
																					listener.onDownLoadComplete(key, urlString, outPath, view, pb);

																				}
																			}

																			cancel(true);
																		} else {
																			// Activity is recent, so the watchdog checks again
																			// in 500 ms.
																			timeoutHandler.sendEmptyMessageDelayed(800023, 500);
																		}
																	}
																	break;
																}
															}
														};

	public TalkHttpDownloadTask(Context context, Object key, String urlString, String outPath, View view, ProgressBar pb, DownloadListener listener) {
		this.mContext = context;
		this.key = key;
		this.urlString = urlString;
		this.outPath = outPath;
		this.view = view;

		this.pb = pb;
		this.listener = listener;

		this.maxSize = 0;
	}

	/**
	 * Only sets a flag. The read loop stops after its next chunk, and the incomplete file is
	 * deleted.
	 */
	public void cancelDownLoad() {
		this.isCancel = true;
	}

	@SuppressLint("InlinedApi")
	public final void executeTask(Void... params) {
		// Uses the parallel pool so downloads do not wait behind other tasks on the default serial
		// executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {

			execute(params);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}

		if (downloadState == 0) {
			downloadState = 1;

			if (listener != null) {
				if (result) {
					listener.onDownLoadProgress(key, outPath, maxSize, maxSize);
					listener.onDownLoadComplete(key, urlString, outPath, view, pb);
				} else if (isCancel) {
					listener.onDownLoadCancel(key, urlString, outPath, view, pb);
				} else {
					listener.onDownLoadFail(key, urlString, outPath, view, pb);
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean isSuccess = false;

		// The watchdog starts before connecting, so a stalled connect or response also times out.
		timeoutHandler.sendEmptyMessageDelayed(800023, 500);
		checkTime = System.currentTimeMillis();

		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;

		try {
			outputFile = new File(this.outPath);
			if (!outputFile.getParentFile().exists()) {
				outputFile.getParentFile().mkdirs();
			}
			urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Connection", "Close");
			urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			// A read can wait up to 60 s, but the watchdog cancels after 5 s of inactivity.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(60000);

			in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				maxSize = urlConnection.getContentLength();
				out = new BufferedOutputStream(new FileOutputStream(outputFile), IO_BUFFER_SIZE);

				byte[] buffer = new byte[10240];
				int bufferLength = 0;
				int downSize = 0;

				if (listener != null) {
					listener.onDownLoadProgress(key, outPath, downSize, maxSize);
				}

				// Resets the activity time so the wait for headers does not count against the
				// first chunk.
				checkTime = System.currentTimeMillis();

				// isCancel is tested after read, so the chunk read when cancellation is noticed is
				// not written.
				while ((bufferLength = in.read(buffer)) != -1 && !isCancel) {
					checkTime = System.currentTimeMillis();
					downSize += bufferLength;

					if (listener != null) {
						listener.onDownLoadProgress(key, outPath, downSize, maxSize);
					}

					out.write(buffer, 0, bufferLength);
				}

				out.flush();
				// Lets the length check below pass for a complete download that had no known
				// length.
				if (maxSize == -1 && !isCancel) {
					maxSize = downSize;
				}
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
			// Only a storage-full write error shows a dialog. Other errors are just logged.
			if (FileIOUtil.checkSdCardWriteException(e)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						LayoutUtil.showDefaultDialog(mContext, mContext.getString(R.string.exception_not_enough_storage), mContext.getString(R.string.cm_ok_btn), null, false, null, null);
					}
				});
			}
		} finally {

			if (urlConnection != null) {
				urlConnection.disconnect();
			}

			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}

			// Example: with a Content-Length of 2048 and 1024 bytes written, the file is deleted
			// and the result is false. When maxSize is -1, the file is left as is and the result
			// is false.
			if (outputFile != null && maxSize != -1) {
				if (outputFile.length() == 0) {
					if (outputFile.exists()) {
						outputFile.delete();
					}
				} else if (outputFile.length() != maxSize) {
					if (outputFile.exists()) {
						outputFile.delete();
					}
				} else {

					try {
						// Creates the marker file, for example "a.jpg" gets "a.jpgdone". Success
						// is set whenever createNewFile does not throw, even if the marker already
						// existed.
						outputFile = new File(outPath + "done");
						outputFile.createNewFile();
						isSuccess = true;
					} catch (Exception e) {
					}
				}
			}
		}

		return isSuccess;
	}
}
