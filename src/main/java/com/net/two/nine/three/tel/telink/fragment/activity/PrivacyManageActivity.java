/*
 * Shows two privacy switches, search accept and friend-add accept, and keeps each in step with the
 * server and the "TALK" shared preferences. initLayout reads the stored values ("IS_S_SEARCH",
 * "IS_C_SEARCH") into isSearchAccept and isFriendAddAccept and draws the switches. It greys out
 * and detaches a switch when the account lacks a search ID or phone number. A tap sends request
 * 1125 or 1130 asking for the opposite of the current value. packetResultHandler flips the flag,
 * stores the new value and redraws the switch only when the server answers with a positive code,
 * so the flags change only on confirmed replies.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

public class PrivacyManageActivity extends BaseFragmentActivity implements View.OnClickListener
{

	/** Widget, data **/
	private ImageView	ivSearchAccept	= null;
	/**
	 * True when the stored "IS_S_SEARCH" is "1"; in that state the switch uses the
	 * cm_btn_switch_off drawable and a tap requests "2".
	 */
	private boolean		isSearchAccept	= true;

	private TextView	tvSearchAccept		= null;
	private TextView	tvSearchAcceptStr	= null;
	private TextView	tvSearchAcceptDesc	= null;
	private TextView	tvSearchAcceptDesc2	= null;

	private TextView	tvFriendAddAccept	= null;
	private TextView	tvFriendAddDesc	= null;
	private ImageView	ivFriendAddAccept	= null;
	/**
	 * Same mapping as isSearchAccept, for "IS_C_SEARCH": true means stored "1", drawn with
	 * cm_btn_switch_off, and a tap requests "2".
	 */
	private boolean		isFriendAddAccept	= true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView, otherwise it throws, so
		// these two calls cannot be swapped.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_privacy_manage);

		/** Title Bar Setting **/
		LayoutUtil.setTileBar(
			this,
			R.layout.title_common,
			R.id.ll_cm_title_bar_left,
			true,
			-1,
			R.id.ll_cm_title_bar_right_1,
			false,
			-1,
			R.id.ll_cm_title_bar_right_2,
			false,
			-1,
			R.id.tv_cm_title_bar_title,
			getString(R.string.more_setting_privacy),
			titleListener);

		// Must follow setContentView, because initLayout looks up views in that layout and
		// attaches the click listeners.
		initLayout();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	/**
	 * Handles only the left title-bar area, which closes the screen; the right areas are set up as
	 * hidden with no case here.
	 */
	private View.OnClickListener titleListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.ll_cm_title_bar_left:
				PrivacyManageActivity.this.finish();
				break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		// The session ID comes from "TALK" preferences, falling back to an empty string, and is
		// passed both inside the packet and to executeTask.
		String sessionId = null;

		switch (v.getId())
		{
		case R.id.iv_privacy_search_accept:
			sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
			// Asks for the opposite of the current state: isSearchAccept true (stored "1") sends
			// "2", false sends "1". The flag is not changed here, so a second tap before the reply
			// sends the same value again.
			String data = TalkNewMakePacket.make1125(sessionId, isSearchAccept ? String.valueOf(2) : String.valueOf(1));
			// The id 1125 given here is the msg.what that packetResultHandler switches on to
			// process this reply.
			HttpSendTask http1125 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1125, false, "POST", this, 2,
				playotoSql);
			http1125.executeTask("http://api1.talk-server.example:9080/message", "1125", "1125", data, sessionId);
			break;
		case R.id.iv_privacy_friends_add_accept:
			sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
			// Same pattern as the search switch, using packet 1130 and isFriendAddAccept; the
			// reply is processed under case 1130.
			String data2 = TalkNewMakePacket.make1130(sessionId, isFriendAddAccept ? String.valueOf(2) : String.valueOf(1));
			HttpSendTask http1130 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1130, false, "POST", this, 2,
				playotoSql);
			http1130.executeTask("http://api1.talk-server.example:9080/message", "1130", "1130", data2, sessionId);
			break;
		}
	}

	private void initLayout()
	{
		tvSearchAccept = (TextView) findViewById(R.id.tv_privacy_search_accept);
		tvSearchAcceptStr = (TextView) findViewById(R.id.tv_privacy_search_accept_str);
		tvSearchAcceptDesc = (TextView) findViewById(R.id.tv_privacy_search_accept_desc);
		tvSearchAcceptDesc2 = (TextView) findViewById(R.id.tv_privacy_search_accept_desc2);
		ivSearchAccept = (ImageView) findViewById(R.id.iv_privacy_search_accept);

		tvFriendAddAccept = (TextView) findViewById(R.id.tv_privacy_friends_add_accept);
		tvFriendAddDesc = (TextView) findViewById(R.id.tv_privacy_friends_add_desc);
		ivFriendAddAccept = (ImageView) findViewById(R.id.iv_privacy_friends_add_accept);

		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		// Missing keys default to "1", so a fresh profile shows both switches with the off
		// drawable and both flags true.
		String search = spf.getString("IS_S_SEARCH", String.valueOf(1));
		String friendsAdd = spf.getString("IS_C_SEARCH", String.valueOf(1));

		/** 검색허용 **/
		if (String.valueOf(1).equals(search))
		{
			ivSearchAccept.setImageResource(R.drawable.cm_btn_switch_off);
			isSearchAccept = true;
		}
		else
		{
			ivSearchAccept.setImageResource(R.drawable.cm_btn_switch_on);
			isSearchAccept = false;
		}

		/** 친구추가허용 **/
		if (String.valueOf(1).equals(friendsAdd))
		{
			ivFriendAddAccept.setImageResource(R.drawable.cm_btn_switch_off);
			isFriendAddAccept = true;
		}
		else
		{
			ivFriendAddAccept.setImageResource(R.drawable.cm_btn_switch_on);
			isFriendAddAccept = false;
		}

		ivSearchAccept.setOnClickListener(this);
		ivFriendAddAccept.setOnClickListener(this);

		String num050 = spf.getString("USER_PHONE_050", "");
		String searchId = spf.getString("SEARCH_ID", "");
		/** LT0004 언어에서는 두번째 설명을 숨긴다 **/
		if (DeviceInfoUtil.getLanguage(this).equals("LT0004"))
		{
			// For the LT0004 language code only the second search description is hidden; the rest
			// of the screen is unchanged.
			tvSearchAcceptDesc2.setVisibility(View.GONE);
		}

		/** 아이디가 없으면 색상 변경 **/
		if (TextUtils.isEmpty(num050) && TextUtils.isEmpty(searchId))
		{
			tvSearchAccept.setTextColor(getResources().getColor(R.color.color_027));
			tvSearchAcceptStr.setTextColor(getResources().getColor(R.color.color_027));
			tvSearchAcceptDesc.setTextColor(getResources().getColor(R.color.color_027));
			tvSearchAcceptDesc2.setTextColor(getResources().getColor(R.color.color_027));

			if (isSearchAccept)
				ivSearchAccept.setImageResource(R.drawable.cm_btn_switch_off_disable);
			else
				ivSearchAccept.setImageResource(R.drawable.cm_btn_switch_on_disable);

			// Undoes the listener attached above, so the 1125 request can no longer be sent from
			// this screen.
			ivSearchAccept.setOnClickListener(null);
		}

		/** 전화번호가 없으면 색상 변경 **/
		String phoneNumber = spf.getString("REG_PHONE_NUM", "");
		// The friend-add switch is disabled in the same way when no registered phone number is
		// stored; this check is independent of the search one.
		if (TextUtils.isEmpty(phoneNumber))
		{
			tvFriendAddAccept.setTextColor(getResources().getColor(R.color.color_027));
			tvFriendAddDesc.setTextColor(getResources().getColor(R.color.color_027));

			if (isFriendAddAccept)
				ivFriendAddAccept.setImageResource(R.drawable.cm_btn_switch_off_disable);
			else
				ivFriendAddAccept.setImageResource(R.drawable.cm_btn_switch_on_disable);

			ivFriendAddAccept.setOnClickListener(null);
		}
	}


	/**
	 * Built with the no-argument Handler constructor while the activity is being created, so it
	 * runs on the main thread and may touch the views directly.
	 */
	private Handler packetResultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case 1125:
			{
				// The reply is expected as a Bundle holding "MSG_BODY_DATA"; a null object or
				// missing key shows the network-check dialog.
				Bundle b = (Bundle) msg.obj;
				if (b != null && b.containsKey("MSG_BODY_DATA"))
				{
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parse = new TalkNewParseBase();
					if (parse.parse(bodyData.trim()))
					{
						// A positive retCode confirms the change. Example: flag true (stored "1")
						// sent "2"; on success the flag becomes false, "2" is stored and the
						// cm_btn_switch_on drawable is set.
						if (parse.retCode > 0)
						{
							SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
							isSearchAccept = !isSearchAccept;
							String isSSearch;

							/**
							 * 1 : 검색 허용 <br>
							 * 2 : 검색 비허용 <br>
							 */
							if (isSearchAccept)
								isSSearch = String.valueOf(1);
							else
								isSSearch = String.valueOf(2);

							// commit writes synchronously, so a later initLayout reads the new
							// value.
							spf.edit().putString("IS_S_SEARCH", isSSearch).commit();

							ivSearchAccept.setImageResource(isSearchAccept ? R.drawable.cm_btn_switch_off : R.drawable.cm_btn_switch_on);
						}
						else if (parse.retCode == -503L || parse.retCode == -502L)
						{
							TalkService.startUserKill(PrivacyManageActivity.this);
						}
						else
						{
							LayoutUtil.showDefaultDialog(
								PrivacyManageActivity.this,
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn),
								null,
								true,
								null,
								null);
						}
					}
					else
					{
						LayoutUtil.showDefaultDialog(
							PrivacyManageActivity.this,
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn),
							null,
							true,
							null,
							null);
					}
				}
				else
				{
					LayoutUtil.showDefaultDialog(
						PrivacyManageActivity.this,
						getString(R.string.cm_cmt_check_network),
						getString(R.string.cm_ok_btn),
						null,
						true,
						null,
						null);
				}
			}
				break;
			case 1130:
			{
				Bundle b = (Bundle) msg.obj;
				if (b != null && b.containsKey("MSG_BODY_DATA"))
				{
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parse = new TalkNewParseBase();
					if (parse.parse(bodyData.trim()))
					{
						if (parse.retCode > 0)
						{
							SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
							// Mirrors the 1125 case: flips isFriendAddAccept, stores "1" or "2"
							// under "IS_C_SEARCH" and redraws the friend-add switch.
							isFriendAddAccept = !isFriendAddAccept;
							String isCSearch;

							/**
							 * 1 : 활성화 <br>
							 * 2 : 비활성화 <br>
							 */
							if (isFriendAddAccept)
								isCSearch = String.valueOf(1);
							else
								isCSearch = String.valueOf(2);

							spf.edit().putString("IS_C_SEARCH", isCSearch).commit();

							ivFriendAddAccept.setImageResource(isFriendAddAccept ? R.drawable.cm_btn_switch_off : R.drawable.cm_btn_switch_on);
						}
						else if (parse.retCode == -503L || parse.retCode == -502L)
						{
							TalkService.startUserKill(PrivacyManageActivity.this);
						}
						else
						{
							LayoutUtil.showDefaultDialog(
								PrivacyManageActivity.this,
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn),
								null,
								true,
								null,
								null);
						}
					}
					else
					{
						LayoutUtil.showDefaultDialog(
							PrivacyManageActivity.this,
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn),
							null,
							true,
							null,
							null);
					}
				}
				else
				{
					LayoutUtil.showDefaultDialog(
						PrivacyManageActivity.this,
						getString(R.string.cm_cmt_check_network),
						getString(R.string.cm_ok_btn),
						null,
						true,
						null,
						null);
				}
			}
				break;
			}
		}
	};
}
