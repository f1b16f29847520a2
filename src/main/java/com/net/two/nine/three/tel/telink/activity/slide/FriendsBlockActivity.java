/*
 * Shows the user's friends in a blocked section and a normal section, each sorted by saved name
 * under its own header row, and lets a row's button toggle blocking for that friend. onResume
 * loads rows from playotoSql, and setListData splits, sorts and copies them into fListItems, the
 * list the adapter displays and the search box filters. A click sends request 1205 over HTTP. Only
 * when packetResultHandler receives return code 1 does blockFriend or unBlockFriend move the row
 * between blockList and normalList and store the new flag. excuteFriendInfo carries the clicked
 * row from the click to the reply.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.FListModifyAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsBlockActivity extends BaseFragmentActivity {

	/**
	 * Orders rows by getSaveName using a Collator for the default locale, so names sort by locale
	 * rules rather than raw char codes; one instance serves every sort in this class.
	 */
	private static final Comparator<FRelationInfo> myComparator = new Comparator<FRelationInfo>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(FRelationInfo object1, FRelationInfo object2) {
			return collator.compare(object1.getSaveName(),
					object2.getSaveName());
		}
	};

	private CommonEditText etModifySearch = null;
	private ImageView ivListShadow = null;
	private ExtendedListView lvModifyList = null;
	private FListModifyAdapter modifyAdapter = null;

	/**
	 * Handed to the adapter when it is created and afterwards cleared and refilled in place, so
	 * the adapter keeps the same object; blocked rows come first, then normal rows.
	 */
	private ArrayList<FRelationInfo> fListItems = new ArrayList<FRelationInfo>();
	private List<FRelationInfo> normalList = new ArrayList<FRelationInfo>();
	private List<FRelationInfo> blockList = new ArrayList<FRelationInfo>();
	/**
	 * Header rows reused across rebuilds; their header flag of 1 keeps them out of search results,
	 * which keep only rows whose flag is 2.
	 */
	private FRelationInfo blockSection = new FRelationInfo();
	private FRelationInfo friendSection = new FRelationInfo();

	/**
	 * Holds the row whose button was clicked, so packetResultHandler knows which friend to move
	 * when the 1205 reply arrives.
	 */
	private FRelationInfo excuteFriendInfo = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_friendslist_right_modify);

		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title,
				getString(R.string.cm_friend_block), titleBtnClick);
		// The adapter and list view are created here, before onResume calls setListData, which
		// uses both.
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume; setListData clears all three lists first, so repeated resumes
		// never duplicate rows.
		setListData(playotoSql.getExecuteFRelation().getFRelationInfoList(
				2, -1, -1, 1));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setListData(List<FRelationInfo> friendList) {
		normalList.clear();
		blockList.clear();
		fListItems.clear();

		blockSection.setIsHeader(1);
		blockSection.setUserName(getString(R.string.friend_block_cmt_blocked_friend));
		friendSection.setIsHeader(1);
		friendSection.setUserName(getString(R.string.cm_friend));

		// 블럭여부에 따라 Friend리스트 분리
		for (int i = 0; i < friendList.size(); i++) {
			// Block flag 1 puts a row in the blocked section and 2 in the normal section; a row
			// with any other value appears in neither.
			if (friendList.get(i).getIsBlock() == 1) {
				blockList.add(friendList.get(i));
			} else if (friendList.get(i).getIsBlock() == 2) {
				normalList.add(friendList.get(i));
			}
		}
		// 리스트 정렬
		Collections.sort(blockList, myComparator);
		Collections.sort(normalList, myComparator);

		// 블럭친구 항목추가
		if (blockList.size() > 0) {
			blockList.add(0, blockSection);

			for (int i = 0; i < blockList.size(); i++) {
				fListItems.add(blockList.get(i));
			}
		}
		// 일반친구 항목추가
		if (normalList.size() > 0) {
			normalList.add(0, friendSection);

			for (int i = 0; i < normalList.size(); i++) {
				fListItems.add(normalList.get(i));
			}
		}
		// Posting through the list view runs notifyDataSetChanged on its UI thread once the
		// current work is done.
		lvModifyList.post(new Runnable() {
			@Override
			public void run() {
				modifyAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 목록 검색
	 * 
	 * @param searchString
	 */
	private void searchFItems(String searchString) {

		// An empty string restores the full fListItems. Otherwise a friend row matches if the text
		// occurs in its saved name as typed, in the lower-cased name, or in
		// StringUtil.convertToChosung of the name; "ab" matches "xAbc" through the lower-case
		// test. Header rows never match.
		if (searchString.length() > 0) {
			ArrayList<FRelationInfo> searchItem = new ArrayList<FRelationInfo>();

			for (int i = 0; i < fListItems.size(); i++) {
				FRelationInfo fRelationInfo = fListItems.get(i);
				if (fRelationInfo.getIsHeader() == 2) {
					if (fRelationInfo.getSaveName().indexOf(searchString) != -1
							|| fRelationInfo.getSaveName().toLowerCase()
									.indexOf(searchString.toLowerCase()) != -1
							|| StringUtil.convertToChosung(
									fRelationInfo.getSaveName()).indexOf(
									searchString) != -1) {
						searchItem.add(fListItems.get(i));
					}
				}
			}
			modifyAdapter.setAdapterData(searchItem);
		} else {
			modifyAdapter.setAdapterData(fListItems);
		}
	}

	private TextWatcher textChangedListener = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Filters again on every change of the text, scanning the whole fListItems each time.
			searchFItems(s.toString());
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Moves a friend from the normal section to the blocked one. Example: blocked [header, A, C]
	 * and normal [header, B]; removing B leaves only the normal header, which is dropped; the
	 * blocked header is taken off, B appended, the list sorted to [A, B, C] and the header put
	 * back, so fListItems becomes [blocked header, A, B, C].
	 */
	private void blockFriend(FRelationInfo friendInfo) {
		fListItems.clear();

		friendInfo.setIsBlock(1);

		normalList.remove(friendInfo);

		// Size 1 here means only the header is left in the normal section.
		if (normalList.size() == 1) {
			normalList.remove(friendSection);
		}

		// The header is taken off so the sort sees only friends, then reinserted at index 0.
		if (blockList.size() > 0) {
			blockList.remove(blockSection);
		}

		blockList.add(friendInfo);

		if (blockList.size() > 1) {
			Collections.sort(blockList, myComparator);
		}

		if (blockList.size() > 0) {
			blockList.add(0, blockSection);
		}

		fListItems.addAll(normalList);
		// Inserting at index 0 places the blocked section ahead of the normal rows already added.
		fListItems.addAll(0, blockList);

		// Persists the new block flag 1 for this auth id.
		playotoSql.updateIsBlock(true, friendInfo.getAuthId(), 2, 1);

		lvModifyList.post(new Runnable() {
			@Override
			public void run() {
				modifyAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reverse of blockFriend: moves the row into the normal section, drops the blocked header once
	 * that section is empty, re-sorts and stores flag 2.
	 */
	private void unBlockFriend(FRelationInfo friendInfo) {
		fListItems.clear();

		friendInfo.setIsBlock(2);

		blockList.remove(friendInfo);

		if (blockList.size() == 1) {
			blockList.remove(blockSection);
		}

		if (normalList.size() > 0) {
			normalList.remove(friendSection);
		}

		normalList.add(friendInfo);

		if (normalList.size() > 1) {
			Collections.sort(normalList, myComparator);
		}

		if (normalList.size() > 0) {
			normalList.add(0, friendSection);
		}

		fListItems.addAll(normalList);
		fListItems.addAll(0, blockList);

		playotoSql.updateIsBlock(true, friendInfo.getAuthId(), 2, 2);

		lvModifyList.post(new Runnable() {
			@Override
			public void run() {
				modifyAdapter.notifyDataSetChanged();
			}
		});
	}

	private View.OnClickListener onBlockClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_modify_body_button:
				// The row's FRelationInfo is read from the button's tag.
				excuteFriendInfo = (FRelationInfo) v.getTag();
				DialogProgress dp = new DialogProgress(FriendsBlockActivity.this);
				SharedPreferences sp = getSharedPreferences("TALK",
						Context.MODE_PRIVATE);
				// The session id comes from the TALK preferences; the request asks for the
				// opposite of the current state, "2" when the row is blocked (flag 1) and "1"
				// otherwise.
				String sessionId = sp.getString("SESSION_ID", "");
				//차단/해제 1205
				String send1205 = TalkNewMakePacket.make1205(sessionId, 
						excuteFriendInfo.getAuthId(), excuteFriendInfo.getIsBlock() == 1 ? "2" : "1");
				// The task reports back to packetResultHandler with what set to 1205, passing the
				// progress dialog along.
				HttpSendTask http1205 = new HttpSendTask(dp, packetResultHandler, 1205, false, "POST", FriendsBlockActivity.this, 2, playotoSql);
				http1205.executeTask("http://api1.chat-host.example:9080/message", "1205", "1205", send1205, sessionId);
				break;
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * replies are handled there and may update the views.
	 */
	private Handler packetResultHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1205:
				Bundle b = (Bundle) message.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parse = new TalkNewParseBase();
					if (parse.parse(bodyData)) {
						// Code 1 means the change went through, and the row flips according to its
						// flag at click time. Codes -503 and -502 call TalkService.startUserKill;
						// any other code shows the network dialog with the code in parentheses.
						if (parse.retCode == 1L) {
							if(excuteFriendInfo.getIsBlock() == 1){
								unBlockFriend(excuteFriendInfo);
							}else{
								blockFriend(excuteFriendInfo);
							}
						} else if (parse.retCode == -503L
								|| parse.retCode == -502L) {
							TalkService.startUserKill(FriendsBlockActivity.this);
						}else{
							LayoutUtil.showDefaultDialog(
									FriendsBlockActivity.this,
									getString(R.string.cm_cmt_check_network)
											+ "("
											+ parse.retCode
											+ ")",
									getString(R.string.cm_ok_btn), null, true,
									null, null);
						}
					} else {
						// A body that fails to parse, or a reply without MSG_BODY_DATA, shows the
						// same dialog without a code.
						LayoutUtil.showDefaultDialog(FriendsBlockActivity.this,
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, true,
								null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(FriendsBlockActivity.this,
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, true, null,
							null);
				}
				break;
			default:
				break;
			}
		};
	};

	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				// The left title button closes this screen.
				finish();
				break;
			default:
				break;
			}
		}
	};

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				// The search box border is blue while it has focus and gray otherwise.
				etModifySearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			}else{
				etModifySearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			}
		}
	};

	private void initLayout() {
		etModifySearch = (CommonEditText) findViewById(R.id.et_modify_search);
		lvModifyList = (ExtendedListView) findViewById(R.id.lv_modify_flist);
		ivListShadow = (ImageView) findViewById(R.id.iv_listview_shadow);

		lvModifyList.setIsScrollPanal(false);
		lvModifyList.setFastScrollEnabled(false);
		etModifySearch.addTextChangedListener(textChangedListener);
		etModifySearch.setFocusChangedListener(focusChangeListener);
		initData();
	}

	private void initData() {
		// The adapter shows fListItems directly and wires each row button to onBlockClick.
		modifyAdapter = new FListModifyAdapter(this,
				R.layout.activity_friendslist_right_modify_item_wapper,
				fListItems, 1, onBlockClick, lvModifyList, userThumbLoader);
		modifyAdapter.setListShadow(ivListShadow);
		lvModifyList.setAdapter(modifyAdapter);
	}
}
