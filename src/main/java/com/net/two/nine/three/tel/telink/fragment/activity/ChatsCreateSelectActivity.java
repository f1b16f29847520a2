/*
 * Lets the user pick friends and then either opens a new chat room with them or invites them into
 * an existing room. Three launch extras fill isCallChatRoom, receiverId and roomMode. If any of
 * them differs from its default, both the list building and the apply button switch to the invite
 * path. The candidate list lItems is rebuilt on every resume, and the search box filters it into
 * the adapter. Taps add entries to or remove them from the shared selected list, which the
 * horizontal strip displays. An invite into an existing group goes out as packet 1355; a positive
 * reply in packetResultHandler stores a local invitation message and finishes with RESULT_OK.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.FriendsSelectAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1355;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.HorizontialListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * Create chat room (individual, group) select Activity. 
 */
public class ChatsCreateSelectActivity extends BaseFragmentActivity implements View.OnClickListener
{
	/**
	 * Keys for the launch extras. The two static starters write all three and onCreate reads them
	 * back, so renaming a key on only one side would silently leave the defaults in place.
	 */
	public final static String INTENT_IS_CALL_CHATROOM = "INTENT_IS_CALL_CHATROOM";
	public final static String INTENT_ADD_GROUP_ID = "INTENT_ADD_GROUP_ID";
	public final static String INTENT_CHAT_ROOM_MODE = "INTENT_CHAT_ROOM_MODE";

	private CommonEditText etSearch = null;
	private RelativeLayout rlListLayout = null;
	private ListView lvList = null;
	private HorizontialListView hlvFriendsList = null;
	private FriendsSelectAdapter listAdapter = null;
	private SelectedHorizontialAdapter horiAdapter = null;
	/**
	 * Full candidate list for the current mode. Search results go to the adapter as separate
	 * lists, so lItems itself is never filtered and horiClickListener can look up rows in it.
	 */
	private List<FRelationInfo> lItems = new ArrayList<FRelationInfo>();
	/**
	 * Shared by the list adapter, the horizontal adapter and both click listeners. It holds the
	 * same object references as lItems, which is why refreshList puts the picked instance back in
	 * place of the fresh one.
	 */
	private ArrayList<FRelationInfo> selected = new ArrayList<FRelationInfo>();
	private Button btnCancel;
	private Button btnApply;
	private ImageView ivListShadow = null;

	private boolean isCallChatRoom = false;

	//Invite friend to group chat.
	private String receiverId = null;
	/**
	 * -1 means no mode was given. Together with isCallChatRoom false and receiverId null, it
	 * selects the create-chat path.
	 */
	private int roomMode = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// cannot move below the next line.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chats_select);
		// The left title bar button is wired to this activity, and onClick finishes the screen
		// when it is tapped.
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.start_chat_select), this);
		
		// The defaults false, null and -1 are exactly the values that onClick and refreshList test
		// to choose the create-chat path.
		isCallChatRoom = getIntent().getBooleanExtra(INTENT_IS_CALL_CHATROOM, false);
		receiverId = getIntent().getStringExtra(INTENT_ADD_GROUP_ID);
		roomMode = getIntent().getIntExtra(INTENT_CHAT_ROOM_MODE, -1);
		
		initLayout();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading from the database on every resume keeps the list current. The selection
		// survives because refreshList puts the picked entries back in place.
		refreshList();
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

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.ll_cm_title_bar_left :
				finish();
				break;
			case R.id.btn_common_bottom_left :
				finish();
				break;
			case R.id.btn_common_bottom_right :
				// Same three-way test as in refreshList. Both must agree, or the list shown and
				// the action taken would follow different modes.
				if(isCallChatRoom || receiverId != null || roomMode != -1)	//Invite friend to group chat.
				{
					addChatRoom();
				}
				else	//Create chat.
				{
					startChatRoom();
				}
				break;
		}
	}

	/* ******************************************************************************
	 * Create activity
	 ********************************************************************************/

	public static void startChatCreateActivity(Activity activity, boolean isAddCall, String groupId, int mode)
	{
		Intent intent = new Intent(activity, ChatsCreateSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(INTENT_IS_CALL_CHATROOM, isAddCall);
		intent.putExtra(INTENT_ADD_GROUP_ID, groupId);
		intent.putExtra(INTENT_CHAT_ROOM_MODE, mode);
		activity.startActivity(intent);
	}

	/**
	 * Same extras as startChatCreateActivity. The caller receives request code 5008 in
	 * onActivityResult, and RESULT_OK is set only after a successful 1355 reply.
	 */
	public static void startChatCreateActivityForResult(Activity activity, boolean isAddCall, String groupId, int mode)
	{
		Intent intent = new Intent(activity, ChatsCreateSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(INTENT_IS_CALL_CHATROOM, isAddCall);
		intent.putExtra(INTENT_ADD_GROUP_ID, groupId);
		intent.putExtra(INTENT_CHAT_ROOM_MODE, mode);
    	activity.startActivityForResult(intent, 5008);
	}

	/* ******************************************************************************
	 * Layout setting
	 ********************************************************************************/

	private void initLayout()
	{
		etSearch = (CommonEditText)findViewById(R.id.et_chats_select_friend_group);
		rlListLayout = (RelativeLayout)findViewById(R.id.rl_chats_select_list_body);
		lvList = (ListView)findViewById(R.id.lv_chats_select_list);
		hlvFriendsList = (HorizontialListView)findViewById(R.id.hlv_chats_select_add_member_user_list);
		// The strip of picked names starts hidden. The list click listener shows it once selected
		// is non-empty and hides it again when selected empties.
		hlvFriendsList.setVisibility(View.GONE);

		etSearch.addTextChangedListener(textChangedListener);
		etSearch.setOnFocusChangeListener(focusChangeListener);
		ivListShadow = (ImageView)findViewById(R.id.iv_listview_shadow);
		
		// The adapter receives the same lItems and selected instances, so changes made to them
		// here are visible to it without copying.
		listAdapter = new FriendsSelectAdapter(ChatsCreateSelectActivity.this, lvList, lItems, selected, userThumbLoader);
		listAdapter.setListShadow(ivListShadow);
		horiAdapter = new SelectedHorizontialAdapter(ChatsCreateSelectActivity.this);

		lvList.setAdapter(listAdapter);
		lvList.setOnItemClickListener(listItemClickListener);
		
		hlvFriendsList.setAdapter(horiAdapter);
		hlvFriendsList.setOnItemClickListener(horiClickListener);

		btnCancel = (Button)findViewById(R.id.btn_common_bottom_left);
		btnApply = (Button)findViewById(R.id.btn_common_bottom_right);
		btnCancel.setText(getString(R.string.cm_cancel_btn));
		btnApply.setText(getString(R.string.cm_apply_btn));
		btnCancel.setOnClickListener(this);
		btnApply.setOnClickListener(this);
	}

	/* ******************************************************************************
	 * Processing
	 ********************************************************************************/

	/**
	 * Refresh user list.
	 */
	public void refreshList()
	{
		if(playotoSql != null)
		{
			List<FRelationInfo> tempList = playotoSql.getExecuteFRelation().getFRelationInfoList(2, 2, 2, 1);
			List<FRelationInfo> memList = new ArrayList<FRelationInfo>();
			
			// Wherever this class needs the signed-in user's id, it reads USER_ID_TELINK2 from
			// these preferences. A missing value becomes "", so no entry is excluded unless its
			// auth id is also empty.
			SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			
			//Exclude my own id.
			for(FRelationInfo info : tempList)
			{
				if(!spf.getString("USER_ID_TELINK2", "").equals(info.getAuthId()))
				{
					//Keep a friend already picked as the same entry, so she stays picked.
					for(FRelationInfo picked : selected)
						if(picked.getAuthId().equals(info.getAuthId()))
							info = picked;
					memList.add(info);
				}
			}
			
			// Cleared in place rather than replaced, so the list the adapter and horiClickListener
			// refer to stays the same object.
			lItems.clear();
			if(isCallChatRoom || receiverId != null || roomMode != -1)	//Invite friend to group chat.
			{
				makeMemberList(memList);
			}
			else	//Create chat.
			{
				lItems.addAll(memList);
			}
	
			// Guards against a call that comes before initLayout has created the adapter.
			if(listAdapter != null)
			{
				listAdapter.setAdapterData(lItems);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	
	/**
	 * Search friend by the specified string.
	 * 
	 * @param search The search string.
	 */
	private void searchItems(String search)
	{
		// An empty search hands the full lItems back to the adapter. Any other text builds a fresh
		// result list, leaving lItems untouched.
		if(search.length() > 0)
		{
			ArrayList<FRelationInfo> searchItem = new ArrayList<FRelationInfo>();
			for(int i = 0; i < lItems.size(); i++)
			{
				FRelationInfo info = lItems.get(i);
				// A name matches if it contains the search exactly, contains it ignoring case, or
				// if its StringUtil.convertToChosung form contains it. Example: for name "Mina"
				// and search "mi", the first test fails and the second passes.
				if(info.getSaveName().indexOf(search) != -1 // Calculating a character string included in the other string.
						|| info.getSaveName().toLowerCase().indexOf(search.toLowerCase()) != -1
						|| StringUtil.convertToChosung(info.getSaveName()).indexOf(search) != -1)
				{
					searchItem.add(info);
				}
			}
			listAdapter.setAdapterData(searchItem);
		}
		else
		{
			listAdapter.setAdapterData(lItems);
		}
	}

	/**
	 * Open chat room.
	 */
	private void startChatRoom()
	{
		if(listAdapter != null)
		{
			SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			// At least one pick is required. One pick opens a room with mode 331331 and that
			// friend's auth id; two or more open mode 330330 with the whole selection.
			if(this.selected.size() == 0)
			{
				Toast.makeText(this, R.string.invite_friend_select_least_one, Toast.LENGTH_SHORT).show();
			}
			else if(selected.size() == 1)
			{
				TalkChatRoomActivity.startChatRoomActivity(this, spf.getString("USER_ID_TELINK2", ""), 331331, selected.get(0).getAuthId(), true);
				this.finish();
			}
			else
			{
				// The user's own entry is appended to selected before the list is passed, so the
				// room list includes the user. finish() follows, so this screen never shows that
				// extra entry.
				this.selected.add(FRelationInfo.addMyInfo(spf, playotoSql));
				TalkChatRoomActivity.startChatRoomActivity(this, spf.getString("USER_ID_TELINK2", ""), 330330, selected, true);
				this.finish();
			}
		}
	}

	/**
	 * Add chat room.
	 */
	private void addChatRoom()
	{
		if(listAdapter != null)
		{
			SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			if(this.selected.size() == 0)
			{
				Toast.makeText(this, R.string.invite_friend_select_least_one, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// For mode 331331 no server call is made. The receiver's entry from relationMap
				// and the user's own entry are appended, and a room opens with 330330. Example:
				// two picks give four entries in total.
				if(roomMode == 331331)
				{
					FRelationInfo fInfo = relationMap.getFRelationInfo(receiverId);
					selected.add(fInfo);
					this.selected.add(FRelationInfo.addMyInfo(spf, playotoSql));
					TalkChatRoomActivity.startChatRoomActivity(this, spf.getString("USER_ID_TELINK2", ""), 330330, selected, false);
					this.finish();
				}
				else
				{
					// For any other mode, only the picked auth ids are sent with receiverId in
					// packet 1355. The outcome arrives later on packetResultHandler.
					List<String> ids = new ArrayList<String>();
					for(FRelationInfo fInfo : this.selected)
					{
						ids.add(fInfo.getAuthId());
					}

					String sessionId = spf.getString("SESSION_ID", "");
					String sendData = TalkNewMakePacket.make1355(sessionId, receiverId, ids);
					// The 1355 passed here is the msg.what value the handler switches on, so the
					// two must stay equal.
					HttpSendTask task1355 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1355, false, "POST", this, 2, playotoSql);
					task1355.executeTask("http://api1.chat-server.example:9080/message", "1355", "1355", sendData, sessionId);
				}
			}
		}
	}

	private void makeMemberList(List<FRelationInfo> friendsList)
	{
		// For mode 331331 only the receiver is dropped from the candidates. For any other mode,
		// every current member of group receiverId is dropped.
		if(roomMode == 331331)
		{
			for(FRelationInfo info : friendsList)
			{
				if(info.getAuthId().equals(receiverId))
				{
					// Removing inside the for-each loop is followed at once by break. The iterator
					// is never advanced after the change, so no ConcurrentModificationException
					// occurs.
					friendsList.remove(info);
					break;
				}
			}
			lItems.addAll(friendsList);
		}
		else
		{
			List<GUserRelationInfo> groupUserList = playotoSql.getExecuteGRelation().getGUserRelations(receiverId);
			// Keying the members by auth id turns each friend check into a map lookup instead of a
			// scan of the member list.
			HashMap<String, GUserRelationInfo> groupUserMap = new HashMap<String, GUserRelationInfo>();

			for(GUserRelationInfo guInfo : groupUserList)
			{
				groupUserMap.put(guInfo.getAuthId(), guInfo);
			}

			for(FRelationInfo fInfo : friendsList)
			{
				if(groupUserMap.containsKey(fInfo.getAuthId()) == false)
				{
					lItems.add(fInfo);
				}
			}
		}
	}

	/**
	 * Store the invitation message for the selected members in the chat room.
	 * 
	 * @param regDate The registration time from the server, or -1 to use the current time.
	 */
	private void setMessageInfo(long regDate)
	{
		// Nothing is stored when the selection is empty.
		if(selected.size() > 0)
		{
			SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
			String myId = spf.getString("USER_ID_TELINK2", "");
			MsgInfo msgInfo = new MsgInfo(myId);
			msgInfo.setIsGroup(1);
			msgInfo.setSenderId(myId);
			msgInfo.setReadCheck(2);
			msgInfo.setGroupId(receiverId);
			msgInfo.setTemp3(receiverId);
			msgInfo.setMsgType(11);
			// Both branches write the same time field, so a server regDate must already be in the
			// unit that milliTimeToNanoTime produces for the fallback.
			if(regDate != -1)
			{
				msgInfo.setMsgTime(regDate);
			}
			else
			{
				msgInfo.setMsgTime(TimeManager.milliTimeToNanoTime(System.currentTimeMillis()));
			}
			msgInfo.setSendCount(1);
			// The message id is the current clock in milliseconds, formatted as text.
			msgInfo.setMsgId(String.valueOf(System.currentTimeMillis()));

			// Comma separated ids of the invited members.
			String msgContents = "";
			for(FRelationInfo info : selected)
			{
				msgContents = msgContents + info.getAuthId() + ",";
			}
			// Drops the trailing comma. Example: ids "a1" and "b2" build "a1,b2,", which is
			// trimmed to "a1,b2".
			if(!TextUtils.isEmpty(msgContents) && msgContents.length() > 2)
			{
				msgContents = msgContents.substring(0, msgContents.length() - 1);
			}
			msgInfo.setMsgContent(msgContents);

			// If the constructor throws, cipher stays null, and that null is what
			// receiveMessageCommit receives.
			ARIACipher cipher = null;
			try
			{
				cipher = new ARIACipher(spf.getString("DBEN_KEY", ""));
			}
			catch(Exception e)
			{
			}
			playotoSql.getExecuteChatRoom().receiveMessageCommit(this, true, msgInfo, receiverId, "", cipher, null, false);
		}
	}

	/* ******************************************************************************
	 * ListView Item click
	 ********************************************************************************/

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id)
		{
			// The tapped row's check icon is set directly here, without notifying the list
			// adapter.
			ImageView ivCheck = (ImageView)v.findViewById(R.id.iv_chats_select_check);
			// position indexes the adapter's current data, which may be a search result, so that
			// list is read here rather than lItems.
			List<FRelationInfo> list = listAdapter.getAdapterData();
			FRelationInfo info = list.get(position);

			// The entry taken from the adapter is the instance stored in selected, so one tap
			// toggles it in and a second tap removes it.
			if(selected.contains(info))
			{
				selected.remove(info);
				ivCheck.setImageResource(R.drawable.cm_ico_new_check_box_n);
			}
			else
			{
				ivCheck.setImageResource(R.drawable.cm_ico_new_check_box_p);
				selected.add(info);
			}
			
			if(selected.size() > 0)
			{
				hlvFriendsList.setVisibility(View.VISIBLE);
			}
			else
			{
				hlvFriendsList.setVisibility(View.GONE);
			}
			
			// The strip reads selected live, so notifying it is enough to redraw the picked names.
			horiAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Horizontal list view click listener. 
	 */
	private AdapterView.OnItemClickListener horiClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id)
		{
			// A position in the strip equals an index in selected, because the horizontal adapter
			// reads selected directly.
			FRelationInfo friendInfo = selected.get(position);
			int index = lItems.indexOf(friendInfo);
			// Only rows currently on screen have a view to reset. getChildAt counts from the first
			// visible row; for example, index 7 with first visible 5 gives child 2.
			if(!(lvList.getFirstVisiblePosition() > index || lvList.getLastVisiblePosition() < index))
			{
				v = lvList.getChildAt(index - lvList.getFirstVisiblePosition());
				ImageView ivCheck = (ImageView)v.findViewById(R.id.iv_chats_select_check);
				ivCheck.setImageResource(R.drawable.cm_ico_new_check_box_n);
			}
			// The entry is removed only after its row is updated, so position still pointed at the
			// same friend during the lookup.
			selected.remove(position);
			if(selected.size() == 0)
			{
				hlvFriendsList.setVisibility(View.GONE);
			}
			horiAdapter.notifyDataSetChanged();
		}
	};

	/* ******************************************************************************
	 * Etc setting
	 ********************************************************************************/

	/**
	 * Search word text change listener. 
	 */
	private TextWatcher textChangedListener = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Filters on every keystroke, including deleting back to empty, which restores the
			// full lItems.
			searchItems(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}
		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Search edit text focus change background change. 
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if(hasFocus)
			{
				etSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			}
			else
			{
				etSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			}
		}
	};

	/* ******************************************************************************
	 * About ASyncTask Listener
	 *******************************************************************************/

	/**
	 * Packet result handler.
	 */
	private Handler packetResultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{		// Handler for task.
			// Only what == 1355 is handled; any other code is ignored.
			switch(msg.what)
			{
				case 1355 : // Invite member to group chat.
				{
					Bundle result = (Bundle)msg.obj;
					if(result.containsKey("MSG_BODY_DATA"))
					{
						String parseData = result.getString("MSG_BODY_DATA");
						TalkNewParse1355 parse = new TalkNewParse1355();
						// A parse failure, a missing body, and any retCode that is neither
						// positive nor -502/-503 all show the network-check dialog. A failing
						// retCode is appended in parentheses.
						if(parse.parse(parseData))
						{
							// A positive retCode stores the invitation locally with the server's
							// regDate, sets RESULT_OK for a caller that started this screen for a
							// result, and closes the screen.
							if(parse.retCode > 0)
							{
								setMessageInfo(parse.regDate);
								setResult(RESULT_OK);
								finish();
							}
							else if(parse.retCode == -503 || parse.retCode == -502)
							{
								// -503 and -502 call TalkService.startUserKill instead of showing
								// a dialog, and the screen stays open.
								TalkService.startUserKill(ChatsCreateSelectActivity.this);
							}
							else
							{
								LayoutUtil.showDefaultDialog(ChatsCreateSelectActivity.this, getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")",
										getString(R.string.cm_ok_btn), null, true, null, null);
							}
						}
						else
						{
							LayoutUtil.showDefaultDialog(ChatsCreateSelectActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null,
									null);
						}
					}
					else
					{
						LayoutUtil.showDefaultDialog(ChatsCreateSelectActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}

					break;
				}
			}
		}
	};

	/**
	 * Selected horizontal list view adapter.
	 */
	public class SelectedHorizontialAdapter extends BaseAdapter
	{
		// A LayoutInflater for inflate xml of View.
		private LayoutInflater Inflater;

		/**
		 * Draws the names of the picked friends in the horizontal strip, reading the outer
		 * selected list on every call.
		 */
		public SelectedHorizontialAdapter(Context context)
		{
			// Initializing LayoutInflater
			Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reads selected live, so a notifyDataSetChanged after each change to selected keeps the
		 * strip accurate.
		 */
		@Override
		public int getCount()
		{
			return selected.size();
		}

		@Override
		public Object getItem(int position)
		{
			return selected.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				// Rows are reused through convertView, and only the name text is set again each
				// time.
				convertView = Inflater.inflate(R.layout.activity_chats_select_item_hori, parent, false);
			}

			TextView tvName = (TextView)convertView.findViewById(R.id.tv_chats_add_member_hori_item);

			tvName.setText((selected.get(position)).getSaveName());

			return convertView;
		}
	}
}
