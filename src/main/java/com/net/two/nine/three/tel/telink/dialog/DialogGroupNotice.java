/*
 * Shows a group's notice in a full-screen dialog and, when isEdit allows it, lets the user write
 * and register a new one. The view state lives in isRead, isEdit and isFirstWrite. initLayout
 * picks the first UI, then setMode (or setEmptyNotiUI when no notice exists) switches between the
 * read and write views, and button clicks flip isRead and call setMode again. Registering sends
 * the 1975 packet through HttpSendTask. packetResultHandler parses the reply and, on retCode 1,
 * insertNotiMsg updates the group record, stores a chat message and broadcasts a chat-list refresh
 * before the dialog closes.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1975;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;

public class DialogGroupNotice extends BaseFillDialog {

	private GRelationInfo gInfo = null;
	private ImageLoader imageLoader = null;
	private RelationMap relationMap = null;

	private LinearLayout llReadTop = null;
	private LinearLayout llWriteTop = null;

	private TextView tvNotiContent = null;
	private DrawLengthEditText etInputNoti = null;
	private TextView tvInputLen = null;

	private Button btnBottom = null;
	private LinearLayout llBottom = null;

	/**
	 * isRead true shows the notice text and false shows the input box; isEdit decides whether the
	 * write view can be reached at all.
	 */
	private boolean isRead = true;
	private boolean isEdit = true;

	private DialogProgress dp = null;
	
	private PlayOTOSQLiteExecute playotoSql = null;
	
	/**
	 * When true, the dialog opens straight into the editor even if no notice exists. Cancel clears
	 * it, so later calls show the read or empty view instead.
	 */
	private boolean isFirstWrite = false;
	
	private Handler uiHandler = new Handler();

	/**
	 * Enables the bottom button only when the trimmed input is non-empty, so whitespace such as "
	 * " leaves it deactivated.
	 */
	private DrawLengthEditText.OnTextWatcherListener inputWatcher = new DrawLengthEditText.OnTextWatcherListener() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if (etInputNoti.getText().toString().trim().length() > 0) {
				ViewUtil.activateButtonBackGround(mContext, btnBottom, null);
			} else {
				ViewUtil.deactivateButtonBackGround(mContext, btnBottom, null);
			}
		};
	};

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_group_notice_cancel:
			case R.id.tv_group_notice_cancel:
				// Cancel returns to read mode. Clearing isFirstWrite matters because with an empty
				// notice setMode passes to setEmptyNotiUI, which would otherwise reopen the
				// editor.
				hideSoftkeyboard();
				isRead = true;
				isFirstWrite = false;
				setMode();
				break;

			case R.id.btn_group_notice_bottom:
				// One button both enters write mode and submits. When writing, empty trimmed input
				// shows a toast and nothing is sent.
				if (isRead) {
					isRead = false;
					setMode();
				} else {
					
					if (etInputNoti.getText().toString().trim().length() > 0) {
						hideSoftkeyboard();
						send1975Packet();
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.page_posting_entry_text_input_msg), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.btn_group_notice_left:
				// The left button stores a per-group flag under groupId + "_SHOW_NOTI" as false
				// before closing; commit writes it synchronously.
				SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
				spf.edit().putBoolean(gInfo.getGroupId() + "_SHOW_NOTI", false).commit();
				dismiss();
				break;

			case R.id.btn_group_notice_right:
				dismiss();
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * Receives the HttpSendTask result under what 1975 with the reply body in the bundle under
	 * "MSG_BODY_DATA". A missing body or a failed parse shows the network dialog; a parsed reply
	 * with any retCode other than 1 shows a toast with "(1975)" appended.
	 */
	private Handler packetResultHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			case 1975:
				Bundle b = (Bundle)message.obj;
				if(b.containsKey("MSG_BODY_DATA")){
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParse1975 parse1975 = new TalkNewParse1975();
					boolean rt1975 = parse1975.parse(bodyData);
					if(rt1975){
						if(parse1975.retCode == 1L){
							// The notice is saved before dismiss because insertNotiMsg reads the
							// typed text from the input field.
							insertNotiMsg(parse1975);
							Toast.makeText(mContext, mContext.getString(R.string.s_group_notice_regist_202), Toast.LENGTH_SHORT).show();
							dismiss();
						}else {
							Toast.makeText(mContext, mContext.getString(R.string.cm_cmt_check_network) + "("+ 1975 + ")", Toast.LENGTH_SHORT).show();
						}
					}else {
						LayoutUtil.showDefaultDialog(mContext, mContext.getString(R.string.cm_cmt_check_network), mContext.getString(R.string.cm_ok_btn), null, true, null, null);
					}
				}else {
					LayoutUtil.showDefaultDialog(mContext, mContext.getString(R.string.cm_cmt_check_network), mContext.getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
				
			default:
				break;
			}
		};
	};

	public DialogGroupNotice(Context c, GRelationInfo gInfo, ImageLoader imageLoader, RelationMap relationMap, boolean isEdit, DialogProgress dp, PlayOTOSQLiteExecute playotoSql, boolean isW) {
		super(c, R.layout.dialog_group_notice);

		this.gInfo = gInfo;
		this.imageLoader = imageLoader;
		this.relationMap = relationMap;
		this.isEdit = isEdit;

		this.dp = dp;
		this.playotoSql = playotoSql;
		
		this.isFirstWrite = isW;

		// Stretches the dialog window to fill both width and height.
		Window window = getWindow();
		WindowManager.LayoutParams lpWindow = window.getAttributes();
		lpWindow.width = WindowManager.LayoutParams.FILL_PARENT;
		lpWindow.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(lpWindow);

		initLayout();
	}

	private void initLayout() {

		llReadTop = (LinearLayout) findViewById(R.id.ll_group_notice_read_top);
		llWriteTop = (LinearLayout) findViewById(R.id.ll_group_notice_write_top);

		ILImageView ivPic = (ILImageView) findViewById(R.id.iv_group_notice_pic);
		TextView tvName = (TextView) findViewById(R.id.tv_group_notice_user_name);
		TextView tvTime = (TextView) findViewById(R.id.tv_group_notice_time);

		findViewById(R.id.iv_group_notice_cancel).setOnClickListener(onclick);
		findViewById(R.id.tv_group_notice_cancel).setOnClickListener(onclick);

		tvNotiContent = (TextView) findViewById(R.id.tv_group_notice_content);
		tvNotiContent.setText(gInfo.getNotice());

		etInputNoti = (DrawLengthEditText) findViewById(R.id.et_group_notice_input);
		tvInputLen = (TextView) findViewById(R.id.tv_group_notice_write_len);
		tvInputLen.setVisibility(View.GONE);

		etInputNoti.setOnTextWatcherListener(inputWatcher);

		btnBottom = (Button) findViewById(R.id.btn_group_notice_bottom);
		btnBottom.setOnClickListener(onclick);

		llBottom = (LinearLayout) findViewById(R.id.ll_group_notice_read_bottom);

		findViewById(R.id.btn_group_notice_left).setOnClickListener(onclick);
		findViewById(R.id.btn_group_notice_right).setOnClickListener(onclick);

		// Write mode has to be forced before setMode or setEmptyNotiUI runs, since both read
		// isRead.
		if(isFirstWrite){
			isRead = false;
		}
		
		// With no notice text the empty-state UI is used and setMode is skipped; otherwise the
		// sender's picture and name and the notice time are filled first.
		if (TextUtils.isEmpty(gInfo.getNotice())) {
			setEmptyNotiUI();
		} else {
			// The sender is looked up in the relation map. If not found, the sender is compared
			// with the stored user id, and only a match loads the current user's own picture;
			// otherwise the picture and name stay at the layout defaults.
			FRelationInfo userInfo = relationMap.getFRelationInfo(gInfo.getNoticeSender());
			if (userInfo != null) {

				if (TextUtils.isEmpty(userInfo.getImgCheckSum()) || "0".equals(userInfo.getImgCheckSum())) {
					imageLoader.cancelBeforeLoad(ivPic);
					ivPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
				} else {

					String downUrl = ImageUtil.getDownLoadURL(mContext, "0", userInfo.getAuthId(), "1");
					Bitmap bit = imageLoader.addLoadData(downUrl, 0, userInfo.getAuthId(), ivPic, null, null, null);
					if (bit == null) {
						ivPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
					}
				}

				tvName.setText(userInfo.getSaveName());
			}else{
				
				final SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
				String gAuthId = spf.getString("USER_ID_TELINK2", "");
				
				if(gAuthId.equals(gInfo.getNoticeSender())){
					String downUrl = ImageUtil.getDownLoadURL(mContext, "0", gAuthId, "1");
					Bitmap bit = imageLoader.addLoadData(downUrl, 0, gAuthId, ivPic, null, null, null);
					if (bit == null) {
						ivPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
					}
				}
			}
			
			// The notice time is formatted through TimeManager with a date, AM/PM marker and
			// 12-hour time pattern.
			tvTime.setText(TimeManager.nanoTimeLongToString(mContext, gInfo.getNoticeTime(), "yyyy.MM.dd a hh:mm"));
			
			setMode();
		}
	}

	/**
	 * Two empty states. With isFirstWrite the editor opens with the keyboard and a deactivated
	 * register button; otherwise a "no notice" text is shown with the divider hidden and an active
	 * write-new button.
	 */
	private void setEmptyNotiUI() {

		if(isFirstWrite){
			
			btnBottom.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.GONE);
			
			llReadTop.setVisibility(View.GONE);
			llWriteTop.setVisibility(View.VISIBLE);
			
			tvNotiContent.setVisibility(View.GONE);
			etInputNoti.setVisibility(View.VISIBLE);
			showSoftkeyboard();
			tvInputLen.setVisibility(View.VISIBLE);

			ViewUtil.deactivateButtonBackGround(mContext, btnBottom, null);
	
			btnBottom.setText(mContext.getString(R.string.cm_regist_202));
		}else{
			
			findViewById(R.id.v_group_notice_content_line).setVisibility(View.GONE);
			
			llReadTop.setVisibility(View.GONE);
			llWriteTop.setVisibility(View.GONE);
			
			tvNotiContent.setText(mContext.getString(R.string.s_group_no_regist_notice_202));
			tvNotiContent.setVisibility(View.VISIBLE);
			etInputNoti.setVisibility(View.GONE);
			tvInputLen.setVisibility(View.GONE);
			
			llBottom.setVisibility(View.GONE);
			ViewUtil.activateButtonBackGround(mContext, btnBottom, null);
			
			btnBottom.setText(mContext.getString(R.string.s_group_write_new_notice_202));
		}
	}
	
	private void showSoftkeyboard() {

		// Focus is taken at once, but the keyboard request is posted through uiHandler to run 300
		// ms later.
		etInputNoti.requestFocus();

		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(etInputNoti, InputMethodManager.SHOW_FORCED);
			}
		}, 300);

		// The hint is replaced with a run of spaces, so no readable hint text shows in the empty
		// box.
		etInputNoti.setHint("                                               ");
	}

	private void hideSoftkeyboard() {

		// Hides the keyboard using the input's window token; the call is posted to uiHandler
		// rather than run inline.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				InputMethodManager immKeyboard = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				immKeyboard.hideSoftInputFromWindow(etInputNoti.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Visibility is rebuilt from isEdit and isRead on every call. The divider is made visible
	 * first because setEmptyNotiUI may have hidden it. Users who cannot edit always get the read
	 * view with the left/right button pair. Editors get the single bottom button, and in read mode
	 * with an empty notice control passes to setEmptyNotiUI.
	 */
	private void setMode() {

		findViewById(R.id.v_group_notice_content_line).setVisibility(View.VISIBLE);
		
		if (isEdit) {

			btnBottom.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.GONE);

			if (isRead) {
				
				if (TextUtils.isEmpty(gInfo.getNotice())) {
					setEmptyNotiUI();
				} else {
					llReadTop.setVisibility(View.VISIBLE);
					llWriteTop.setVisibility(View.GONE);

					tvNotiContent.setVisibility(View.VISIBLE);
					// The input is cleared on returning to read mode, so a later write starts
					// blank.
					etInputNoti.setText("");
					etInputNoti.setVisibility(View.GONE);
					tvInputLen.setVisibility(View.GONE);

					ViewUtil.activateButtonBackGround(mContext, btnBottom, null);
					
					btnBottom.setText(mContext.getString(R.string.s_group_write_new_notice_202));
				}

			} else {

				llReadTop.setVisibility(View.GONE);
				llWriteTop.setVisibility(View.VISIBLE);

				tvNotiContent.setVisibility(View.GONE);
				etInputNoti.setVisibility(View.VISIBLE);
				showSoftkeyboard();
				tvInputLen.setVisibility(View.VISIBLE);

				// Write mode starts with the button deactivated; inputWatcher reactivates it once
				// non-blank text is typed.
				ViewUtil.deactivateButtonBackGround(mContext, btnBottom, null);
				
				btnBottom.setText(mContext.getString(R.string.cm_regist_202));
			}

		} else {

			btnBottom.setVisibility(View.GONE);
			llBottom.setVisibility(View.VISIBLE);

			llReadTop.setVisibility(View.VISIBLE);
			llWriteTop.setVisibility(View.GONE);

			tvNotiContent.setVisibility(View.VISIBLE);
			etInputNoti.setVisibility(View.GONE);
			tvInputLen.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the registered notice into local data. The group record gets the typed text, the
	 * current user as sender and the server's regDate. A chat message of type 33 reuses the server
	 * msgId as both message id and check id, and is committed to the group's chat room.
	 */
	private void insertNotiMsg(TalkNewParse1975 parse1975){
		
		SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
		String myId = spf.getString("USER_ID_TELINK2", "");
		
		gInfo.setNotice(etInputNoti.getText().toString());
		gInfo.setNoticeSender(myId);
		gInfo.setNoticeTime(parse1975.regDate);

		MsgInfo msg = new MsgInfo();
		msg.setMsgId(parse1975.msgId);
		msg.setCheckMsgId(parse1975.msgId);
		msg.setMsgType(33);
		msg.setSenderId(myId);
		msg.setMsgContent(etInputNoti.getText().toString());
		msg.setMsgTime(parse1975.regDate);
		msg.setGroupId(gInfo.getGroupId());
		msg.setSendCount(parse1975.sendCount);
		
		ARIACipher cipher = null;
		// If building the cipher throws, cipher stays null and is passed on as null.
		try{
			cipher = new ARIACipher(spf.getString("DBEN_KEY", ""));
		}catch(Exception e){}

		playotoSql.getExecuteChatRoom().receiveMessageCommit(mContext, true, msg, gInfo.getGroupId(), gInfo.getGroupId(), cipher, null, true);
		
		// Broadcasts so the chat list reloads and shows the new notice message.
		Intent bIntent = new Intent();
		bIntent.setAction("ACTION_TELINK_UPDATE_CHAT_LIST");
		mContext.sendBroadcast(bIntent);
	}
	
	/**
	 * Builds the 1975 packet from the stored session id, the group id and the untrimmed input
	 * text, and posts it. The reply comes back to packetResultHandler under what 1975.
	 */
	private void send1975Packet(){
		
		SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
		String token = spf.getString("SESSION_ID", "");
		
		String packet_1975 = TalkNewMakePacket.make1975(token, gInfo.getGroupId(), etInputNoti.getText().toString());
		
		HttpSendTask task1975 = new HttpSendTask(dp, packetResultHandler, 1975, false, "POST", mContext, 2, playotoSql);
    	task1975.executeTask("http://api.chatserver.example:9080/message", "1975", "1975", packet_1975, token);
	}
}
