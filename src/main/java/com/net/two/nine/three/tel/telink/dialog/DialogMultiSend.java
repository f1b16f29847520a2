/*
 * Uploads a list of selected image paths to the chat room one at a time while showing a counter
 * and a progress bar. startUpload posts startUpLoad, which handles the item at curPos: a missing
 * file is skipped, and an existing one is copied and thumbnailed, added as a chat message and sent
 * by a TalkFileUploadTask. Each result or failure callback in myUploadListener is forwarded to the
 * caller's listener, advances curPos and schedules the next step unless isCancel is set. When
 * curPos passes the end the dialog dismisses itself. Any dismissal sets isCancel and cancels the
 * current task.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakeFilePacket;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadParse;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask;
import com.net.two.nine.three.tel.telink.utils.socket.file.upload.TalkFileUploadTask.UploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class DialogMultiSend extends Dialog implements View.OnClickListener
{
	private ProgressBar pbUpload = null;
	private TextView tvMax = null;
	private TextView tvCur = null;

	private UploadListener uploadListener = null;
	private TalkFileUploadTask task = null;
	/**
	 * Index into selects of the item being handled; advanced on skip, exception, failure and
	 * success, so each path is tried once.
	 */
	private int curPos = 0;

	private ArrayList<String> selects = null;
	private TalkChatRoomActivity chatRoom = null;
	private Context mContext;

	private Handler handler = new Handler();

	/**
	 * isCancel stops callbacks from scheduling further steps; isProcess only gates startUpload and
	 * marks normal completion.
	 */
	private boolean isCancel = false;
	private boolean isProcess = true;

	/**
	 * Runs on every dismissal: cancel button, back key, stopDialog, and the normal dismiss after
	 * the last item.
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface p_dialog)
		{
			chatRoom.checkImageScanning();
			isProcess = false;
			isCancel = true;
			if (task != null) {
				task.uploadCancel();
			}
		}
	};

	/**
	 * p_selectArray must be non-null; the counter starts as "1/" plus the total, e.g. "1/" and "3"
	 * for three paths.
	 */
	public DialogMultiSend(Context p_context, UploadListener p_uploadListener, ArrayList<String> p_selectArray, TalkChatRoomActivity p_room)
	{
		super(p_context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_muitl_send);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		mContext = p_context;
		selects = p_selectArray;
		chatRoom = p_room;
		uploadListener = p_uploadListener;
		setOnDismissListener(onDismissListener);

		pbUpload = (ProgressBar) findViewById(R.id.pb_upload);
		tvMax = (TextView) findViewById(R.id.tv_max_position);
		tvCur = (TextView) findViewById(R.id.tv_cur_position);

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		tvCur.setText("1/");
		tvMax.setText(String.format("%d", p_selectArray.size()));

		// Placeholder maximum until onUpLoadStart replaces it with the file size in thousands of
		// bytes.
		pbUpload.setMax(1000);
		pbUpload.setProgress(0);
	}

	/**
	 * The first step is posted to the handler rather than run inline; once isProcess is false this
	 * does nothing.
	 */
	public void startUpload()
	{
		if (isProcess) {
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					startUpLoad();
				}
			});
		}
	}

	private void startUpLoad()
	{
		// With three paths, curPos reaches 3 after the third result and the dialog closes.
		if (curPos >= selects.size()) {
			isProcess = false;
			dismiss();
		} else {
			// The counter is 1-based while curPos is 0-based.
			tvCur.setText(String.valueOf(curPos + 1) + "/");
			pbUpload.setProgress(0);
			String path = selects.get(curPos);
			File file = new File(path);

			// A missing path is skipped, and the next index runs after 300 ms; chatRoom.isNoImage
			// records that a selection was not found.
			if (!file.exists()) {
				curPos++;
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						startUpLoad();
					}
				}, 300);
				chatRoom.isNoImage = true;

			} else {
				// The current time in milliseconds names both the copy and its "_thumb" file.
				long photoId = System.currentTimeMillis();
				String orgPhotoName = String.valueOf(photoId);
				String photoFullPath = chatRoom.getPhotoPath(orgPhotoName);
				ImageUtil.getIamgeOriginal(path, photoFullPath, handler, mContext);
				// Media type 5 is the same value sent as the type field in the packet below.
				final MsgInfo info = chatRoom.addMyMediaMessage(5, photoFullPath, 0);
				final SharedPreferences pref = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);

				try {
					String thumbFullPath = chatRoom.getPhotoPath(orgPhotoName + "_thumb");
					// Builds a 400x400 thumbnail from the copy, not from the source path.
					ImageUtil.getIamgeThumbNail(photoFullPath, thumbFullPath, handler, mContext, 400, 400, info);
					File originalfile = new File(photoFullPath);
					File thumbNailfile = new File(thumbFullPath);

					// Upload key: first 24 hex characters of a random UUID
					String fileId = UUID.randomUUID().toString();
					// A 36-character UUID loses its four dashes to give 32 hex characters, of
					// which 24 are kept.
					fileId = fileId.replace("-", "");
					fileId = fileId.substring(0, 24);
					// The packet carries the byte lengths of the original and thumbnail, so both
					// files must already be written.
					byte[] body = TalkNewMakeFilePacket.makeTcp1400(pref, fileId, pref.getString("SESSION_ID", ""), String.valueOf(originalfile.length()), String.valueOf(thumbNailfile.length()), String.valueOf(5), null, 0);
					// The task is kept in a field so that dismissal or stopDialog can cancel it.
					task = new TalkFileUploadTask(null, fileId, "1400", 0x579, body, originalfile, thumbNailfile, null, 0, info, myUploadListener, mContext);
					chatRoom.commitMessageDisplay(info);
					task.executeTask();

				} catch (Exception e) {
					e.printStackTrace();
					curPos++;
					if (!isCancel) {
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								startUpLoad();
							}
						}, 100);
					}
				}
			}
		}
	}

	/**
	 * Cancels from outside the dialog. The flags are set before dismiss, so callbacks that arrive
	 * later schedule nothing.
	 */
	public void stopDialog()
	{
		isProcess = false;
		isCancel = true;
		if (task != null) {
			task.uploadCancel();
		}
		dismiss();
	}

	@Override
	public void onClick(View p_v)
	{
		// The cancel button only dismisses; the dismiss listener does the cancelling.
		switch (p_v.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}

	/**
	 * Progress values are divided by 1000 in both max and progress. For a 1,200,000-byte file the
	 * max is 1200, and 250,000 bytes sent shows 250.
	 */
	private UploadListener myUploadListener = new UploadListener()
	{
		@Override
		public void onUpLoadProgress(Object p_key, String p_fileId, final long p_size)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					pbUpload.setProgress((int) (p_size / 1000));
				}
			});
		}

		@Override
		public void onUpLoadStart(Object p_key, String p_fileId, final long p_fullSize, long p_limitedSize)
		{
			uploadListener.onUpLoadStart(p_key, p_fileId, p_fullSize, p_limitedSize);
			if (!isCancel) {
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A file under 1000 bytes gives a maximum of 0.
						pbUpload.setMax((int) (p_fullSize / 1000));
					}
				});
			}
		}

		@Override
		public void onResultFileUpLoadFail(Object p_key, String p_fileId, String p_thumbFileId, long p_retCode)
		{
			uploadListener.onResultFileUpLoadFail(p_key, p_fileId, p_thumbFileId, p_retCode);
			// A failed item is not retried; the sequence moves on.
			curPos++;
			if (!isCancel) {
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						startUpLoad();
					}
				}, 100);
			}
		}

		@Override
		public void onResultFileUpLoad(Object p_key, String p_thumbFileId, TalkFileUploadParse p_contents)
		{
			uploadListener.onResultFileUpLoad(p_key, p_thumbFileId, p_contents);
			curPos++;
			if (!isCancel) {
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						startUpLoad();
					}
				}, 100);
			}
		}
	};
}
