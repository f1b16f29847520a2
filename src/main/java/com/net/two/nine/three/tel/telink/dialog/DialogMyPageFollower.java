/*
 * Shows a full-screen panel from the bottom that lists pending friend invitations from the local
 * database and lets the user accept or decline each one. Accept and decline taps reach onClick
 * with the FRelationInfo in the view's tag. They either send the request at once or go through a
 * DialogFollowerPopup, as the preferences say. sendRequestRelation sends request 1257, and the
 * handler parses the reply, updates the stored relation, refreshes the list in place and
 * broadcasts ACTION_START_CONTACT.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.FollowerListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.MyInfoMainActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

import java.util.ArrayList;
import java.util.List;

public class DialogMyPageFollower extends BaseFillDialog implements View.OnClickListener
{
	private TextView tvFollowerTitle = null;
	private ListView lvFollower = null;
	private RelativeLayout rlNoFollower = null;
	private FollowerListAdapter followerListAdapter = null;
	private PlayOTOSQLiteExecute playotoSql = null;
	private ImageLoader thumbImageLoader = null;
	private List<FRelationInfo> followerAllList = new ArrayList<FRelationInfo>();

	private RelativeLayout rlBottomLeft = null;
	private LinearLayout llBottomLeft = null;
	private TextView tvBottomLeft = null;
	private RelativeLayout rlBottomMiddle = null;
	private RelativeLayout rlBottomRight = null;
	private LinearLayout llBottomRight = null;
	private TextView tvBottomRight = null;

	/**
	 * fInfo and inviteState hold the invitation being answered and the answer, 1 for accept and 2
	 * for decline. Both are set before the request and read again when the reply arrives, so a
	 * second answer before the first reply overwrites them.
	 */
	private FRelationInfo fInfo = null;
	private int inviteState = 0;

	/**
	 * Confirming the accept popup answers with state 1; dismissing the popup sends nothing.
	 */
	private DialogFollowerPopup.OnFollowerDialogListener followerAcceptListener = new DialogFollowerPopup.OnFollowerDialogListener()
	{

		@Override
		public void onOk(Object p_obj)
		{
			fInfo = (FRelationInfo) p_obj;
			inviteState = 1;
			sendRequestRelation();
		}

		@Override
		public void onCancel(Object p_obj)
		{
		}
	};
	/**
	 * Confirming the decline popup answers with state 2.
	 */
	private DialogFollowerPopup.OnFollowerDialogListener followerCancelListener = new DialogFollowerPopup.OnFollowerDialogListener()
	{

		@Override
		public void onOk(Object p_obj)
		{
			fInfo = (FRelationInfo) p_obj;
			inviteState = 2;
			sendRequestRelation();
		}

		@Override
		public void onCancel(Object p_obj)
		{
		}
	};

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message p_msg)
		{
			// HttpSendTask delivers the 1257 reply here with a Bundle as obj.
			switch (p_msg.what) {
				case 1257:
					Bundle bundle = (Bundle) p_msg.obj;
					if (bundle.containsKey("MSG_BODY_DATA")) {
						String bodyData = bundle.getString("MSG_BODY_DATA");
						TalkNewParseBase parse = new TalkNewParseBase();
						if (parse.parse(bodyData)) {
							// A positive retCode is success. An accept stores relation state 3 and
							// marks the entry new, and a decline stores state 2; the shared list
							// is then reloaded and redrawn.
							if (parse.retCode > 0) {
								if (inviteState == 1) {
									fInfo.setRelationState(3);
									fInfo.setIsNew(1);
									if (playotoSql != null) {
										playotoSql.getExecuteFRelation().updateFRelationState(true, fInfo.getAuthId(), 1, 3, -1);
									}
								} else {
									fInfo.setRelationState(2);
									if (playotoSql != null) {
										playotoSql.getExecuteFRelation().updateFRelationState(true, fInfo.getAuthId(), 2, -1, 5);
									}
								}
								updateFollowerLst();
								followerListAdapter.notifyDataSetChanged();
							} else {
								// Codes -502 and -503 call TalkService.startUserKill; -507 deletes
								// the relation and shows a toast. Other non-positive codes change
								// nothing here.
								if (parse.retCode == -503 || parse.retCode == -502) {
									TalkService.startUserKill(mContext);
								} else if (parse.retCode == -507) {
									playotoSql.updateDelete(true, fInfo.getAuthId(), 2, 1);
									Toast.makeText(mContext, mContext.getString(R.string.exception_id_not_exist), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					// The contact broadcast follows every 1257 reply, including failed or
					// unparsable ones.
					this.sendEmptyMessage(800016);
					break;

				case 800016:
					Intent intent = new Intent();
					intent.setAction("com.net.two.nine.three.tel.telink.ACTION_START_CONTACT");
					mContext.sendBroadcast(intent);
					break;
			}
		}
	};

	/**
	 * Sizes the window to the full screen and anchors it to the bottom, with the up-down animation
	 * and no dimming behind it.
	 */
	public DialogMyPageFollower(Context p_context, PlayOTOSQLiteExecute p_playotoSql, final ImageLoader p_thumbImageLoader)
	{
		super(p_context, R.layout.dialog_my_page_follower);
		playotoSql = p_playotoSql;
		thumbImageLoader = p_thumbImageLoader;
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		wl.windowAnimations = R.style.dialog_anim_up_down;
		wl.dimAmount = 0f;
		window.setAttributes(wl);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		window.setGravity(Gravity.BOTTOM);
		initLayout();
	}

	private void initLayout()
	{
		tvFollowerTitle = (TextView) findViewById(R.id.tv_my_page_follower_title);
		lvFollower = (ListView) findViewById(R.id.lv_my_page_follower);
		rlNoFollower = (RelativeLayout) findViewById(R.id.rl_my_page_follower_none_item);
		// The list is filled before the adapter is built. The adapter holds the same list
		// instance, so the later clear and addAll show up after notifyDataSetChanged. This dialog
		// is passed to the adapter as well, and onClick reads each item's tag.
		updateFollowerLst();
		followerListAdapter = new FollowerListAdapter(mContext, lvFollower, R.layout.dialog_main_menu_notification_followeritem, followerAllList, thumbImageLoader, playotoSql, this);
		lvFollower.setAdapter(followerListAdapter);

		rlBottomLeft = (RelativeLayout) findViewById(R.id.rl_bottom_left);
		llBottomLeft = (LinearLayout) findViewById(R.id.ll_bottom_left);
		tvBottomLeft = (TextView) findViewById(R.id.tv_bottom_left);
		rlBottomMiddle = (RelativeLayout) findViewById(R.id.rl_bottom_middle);
		rlBottomRight = (RelativeLayout) findViewById(R.id.rl_bottom_right);
		llBottomRight = (LinearLayout) findViewById(R.id.ll_bottom_right);
		tvBottomRight = (TextView) findViewById(R.id.tv_bottom_right);

		rlBottomLeft.setOnClickListener(this);
		rlBottomMiddle.setOnClickListener(this);
		rlBottomRight.setOnClickListener(this);
		// In the bottom bar the left slot shows its layout instead of text, the right slot shows
		// its text, and the middle slot is hidden.
		llBottomLeft.setVisibility(View.VISIBLE);
		tvBottomLeft.setVisibility(View.GONE);
		llBottomRight.setVisibility(View.GONE);
		tvBottomRight.setVisibility(View.VISIBLE);
		rlBottomMiddle.setVisibility(View.GONE);
	}

	/**
	 * Does nothing without a database. The title shows the unread count while visibility follows
	 * the total count: two unread out of five gives "(2)" with the list shown, and zero in total
	 * shows the empty view.
	 */
	private void updateFollowerLst()
	{
		if (playotoSql != null) {

			int inviteCount = playotoSql.getExecuteFRelation().getInviteNotReadCount();
			int inviteAllCount = playotoSql.getExecuteFRelation().getInviteAllCount();
			tvFollowerTitle.setText(String.format("%s(%d)", getContext().getString(R.string.tap_friend_request), inviteCount));
			if (inviteAllCount > 0) {
				rlNoFollower.setVisibility(View.GONE);
				lvFollower.setVisibility(View.VISIBLE);
			} else {
				rlNoFollower.setVisibility(View.VISIBLE);
				lvFollower.setVisibility(View.GONE);
			}
			followerAllList.clear();
			followerAllList.addAll(playotoSql.getExecuteFRelation().getInviteList());
		}
	}

	@Override
	public void onClick(View p_v)
	{
		switch (p_v.getId()) {

			// Closes the panel and opens MyInfoMainActivity.
			case R.id.rl_bottom_left:
				this.dismiss();
				mContext.startActivity(new Intent(mContext, MyInfoMainActivity.class));
				break;

			case R.id.rl_bottom_middle:
				this.dismiss();
				break;

			case R.id.rl_bottom_right:
				this.dismiss();
				break;

			case R.id.rl_accept: {
				SharedPreferences prefer = getContext().getSharedPreferences("TALK", Context.MODE_PRIVATE);
				// When this preference is true the answer is sent at once; by default the
				// confirmation popup is shown first.
				boolean isNotPop = prefer.getBoolean("IS_POP_ON_FOLLOW_ACCEPT", false);
				if (isNotPop) {
					fInfo = (FRelationInfo) p_v.getTag();
					inviteState = 1;
					sendRequestRelation();
				} else {
					// The last argument tells the popup whether it confirms an accept (true) or a
					// decline (false).
					DialogFollowerPopup dfp = new DialogFollowerPopup(mContext, (FRelationInfo) p_v.getTag(), followerAcceptListener, true);
					dfp.show();
				}
				break;
			}

			case R.id.rl_cancel: {
				SharedPreferences prefer = getContext().getSharedPreferences("TALK", Context.MODE_PRIVATE);
				boolean isNotPop = prefer.getBoolean("IS_POP_ON_FOLLOW_CANCEL", false);
				if (isNotPop) {
					fInfo = (FRelationInfo) p_v.getTag();
					inviteState = 2;
					sendRequestRelation();
				} else {
					DialogFollowerPopup dfp = new DialogFollowerPopup(mContext, (FRelationInfo) p_v.getTag(), followerCancelListener, false);
					dfp.show();
				}
				break;
			}
		}
	}

	/**
	 * Needs fInfo to be set. The request carries the session id, the invitation's auth id and
	 * inviteState as text. The reply comes back to handler as message 1257, with a DialogProgress
	 * passed to the task.
	 */
	private void sendRequestRelation()
	{
		String sessionId = getContext().getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID", "");
		String msg = TalkNewMakePacket.make1257(sessionId, fInfo.getAuthId(), String.valueOf(inviteState));
		DialogProgress dp = new DialogProgress(getContext());
		HttpSendTask http1257 = new HttpSendTask(dp, handler, 1257, false, "POST", mContext, 2, playotoSql);
		http1257.executeTask("http://api1.chat-server.example:9080/message", "1257", "1257", msg, sessionId);
	}
}
