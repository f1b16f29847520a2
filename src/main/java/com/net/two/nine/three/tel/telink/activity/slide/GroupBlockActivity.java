/*
 * Shows the user's groups in one list split into a blocked section followed by a normal section,
 * each led by a header row, and lets the user block or unblock a group. A tap on a row's button
 * records the group in excuteGroupInfo and POSTs a 1360 packet through HttpSendTask.
 * packetResultHandler parses the reply and, on success, blockGroup or unBlockGroup moves that same
 * group between blockList and normalList, rebuilds gListItems and stores the new state in the
 * database. setListData builds all three lists from the database on each resume, and searchFItems
 * filters gListItems by name for the adapter.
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
import android.widget.ListView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.GroupBlockAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBlockActivity extends BaseFragmentActivity {

	// REGION 객체선언 START
	private CommonEditText etGroupSearch = null;// 서치
	private ImageView  ivListShadow = null;
	private ListView lvGroupList =null;// 리스트 
	private GroupBlockAdapter gBlockAdapter = null;
	// REGION 객체선언 END
	
	// REGION 리스트 데이터 변수 선언 START
	private ArrayList<GRelationInfo> gListItems = new ArrayList<GRelationInfo>(); // 실제 데이터가 들어가는 곳.
	/**
	 * Unblocked groups sorted by name, with groupSection at index 0 whenever the section has rows.
	 */
	private List<GRelationInfo>normalList = new ArrayList<GRelationInfo>();
	/**
	 * Blocked groups sorted by name, with blockSection at index 0 whenever the section has rows.
	 */
	private List<GRelationInfo>blockList = new ArrayList<GRelationInfo>();
	/**
	 * Header row objects reused across rebuilds; the move methods remove and reinsert these same
	 * instances.
	 */
	private GRelationInfo blockSection = new GRelationInfo();
	private GRelationInfo groupSection = new GRelationInfo();
	/**
	 * The group whose block toggle is in flight. It is set in onBlockClick before the request and
	 * read in packetResultHandler when the reply arrives, so only one pending toggle is tracked at
	 * a time.
	 */
	private GRelationInfo excuteGroupInfo = null;
	private Map<String,String> groupUniqueMap = new HashMap<String, String>();
	// REGION 리스트 데이터 변수 선언 END

	// REGION - 버튼 이벤트 리스너 설정 START
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ll_cm_title_bar_left: // 백버튼
				finish();
				break;
			}
		}
	};
	private Comparator<GRelationInfo> myComparator = new Comparator<GRelationInfo>() {
        // Names are ordered with the default-locale Collator rather than String.compareTo, so
        // ordering follows locale rules instead of raw char values.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(GRelationInfo lhs, GRelationInfo rhs) {
            return collator.compare(lhs.getSaveName(), rhs.getSaveName());
        }
    };
	// REGION - 검색 설정 START
    private TextWatcher textChangedListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs a new filter on every text change; see searchFItems.
			String searchString = s.toString();
			searchFItems(searchString);
		}
	};	
	// REGION - 검색 설정 END
	private View.OnClickListener onBlockClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.rl_modify_body_button: // 차단/해제 버튼
				// The tapped button's tag is cast to GRelationInfo, so the adapter must tag each
				// button with its row's group.
				excuteGroupInfo = (GRelationInfo)v.getTag();
				DialogProgress dp = new DialogProgress(GroupBlockActivity.this);
				SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
				String sessionId = spf.getString("SESSION_ID", "");
				// The requested state is the opposite of the current one: isBlock 1 sends "2", and
				// anything else sends "1". These are the same values that unBlockGroup and
				// blockGroup later store.
				String sendData = TalkNewMakePacket.make1360(sessionId, excuteGroupInfo.getGroupId(), excuteGroupInfo.getIsBlock() == 1?"2":"1");
				// The reply reaches packetResultHandler as message.what 1360 carrying a Bundle,
				// and dp is the progress dialog handed to the task.
				HttpSendTask http1360 = new HttpSendTask(dp, packetResultHandler, 1360, false, "POST", GroupBlockActivity.this, 2, playotoSql);
				http1360.executeTask("http://api1.talk-server.example:9080/message", "1360", "1360", sendData, sessionId);
				break;
			}
		}
	}; 
	// REGION - 버튼 이벤트 리스너 설정 END
	
	private Handler packetResultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			DialogDefault dd = null;
			switch (message.what) {
			case 1360:
				Bundle b = (Bundle)message.obj;
				// A missing body means no usable reply; the user is told to check the network and
				// the group stays as it was.
				if(!b.containsKey("MSG_BODY_DATA")) {
					LayoutUtil.showDefaultDialog(GroupBlockActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					return;
				}
				String bodyData = b.getString("MSG_BODY_DATA");
				TalkNewParseBase parse = new TalkNewParseBase();
				if(!parse.parse(bodyData)) {
					LayoutUtil.showDefaultDialog(GroupBlockActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				} else {
					// retCode 1 is success. The move is chosen from the group's state before the
					// change, e.g. isBlock 1 leads to unBlockGroup.
					if(parse.retCode == 1) {
						if(excuteGroupInfo.getIsBlock() == 1) {
							unBlockGroup(excuteGroupInfo);
						} else {
							blockGroup(excuteGroupInfo);
						}
					} else if(parse.retCode == -503 || parse.retCode == -502) {
						// Codes -503 and -502 hand off to TalkService.startUserKill instead of
						// showing a message.
						TalkService.startUserKill(GroupBlockActivity.this);
					} else if(parse.retCode == -509) {
						dd = new DialogDefault(GroupBlockActivity.this);
						dd.setText(getString(R.string.exception_group_not_exist), getString(R.string.cm_ok_btn));
						dd.show();
					} else {
						// Any other code goes to the shared processErrorRet along with the packet
						// number.
						processErrorRet(parse.retCode, 1360);
					}
				}
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_grouplist_right_blockgroup);
		LayoutUtil.setTileBar( GroupBlockActivity.this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.cm_group_block), titleBtnClick);
		initLayout();		// 그룹 관련 레이아웃 설정 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first query result fills the blocked section and the second the normal section,
		// matching setListData's parameter order; rows are rebuilt on every resume.
		setListData(playotoSql.getExecuteGRelation().getGRelationInfoList(2, 1, -1), playotoSql.getExecuteGRelation().getGRelationInfoList(2, 2, -1));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void setListData(List<GRelationInfo> bList, List<GRelationInfo> nList) {
		// The three lists are emptied in place, since gListItems is the object given to the
		// adapter in initLayout.
		normalList.clear();
		blockList.clear();
		gListItems.clear();
		
		blockSection.setChosung(getString(R.string.cm_group_block));
		// Header rows get flag 1, which searchFItems skips because it keeps only rows flagged 2.
		blockSection.setIsHeader(1);
		groupSection.setChosung(getString(R.string.cm_group));
		groupSection.setIsHeader(1);
		
		normalList.addAll(nList);
		blockList.addAll(bList);

		if(blockList.size()>1){
			Collections.sort(blockList,myComparator);
		}
		if(normalList.size()>1){
			Collections.sort(normalList,myComparator);
		}
		 
		
		// A header is inserted only when its section has rows, and only after sorting so it stays
		// first. For example, blocked [C, A] and normal [B] give [block header, A, C, group
		// header, B]; with no blocked groups the block header is left out.
		if(normalList.size()>0){
			normalList.add(0,groupSection);
		}
		if(blockList.size()>0){
			blockList.add(0,blockSection);
		}
		gListItems.addAll(blockList);
		gListItems.addAll(normalList);
		
		lvGroupList.post(new Runnable() {
			@Override
			public void run() {
				gBlockAdapter.notifyDataSetChanged();
			}
		});
		
		groupUniqueMap.clear();
	}
	
	private void blockGroup(GRelationInfo groupInfo) {
		groupInfo.setIsBlock(1);
		gListItems.clear();
		// The group leaves the normal section. If only the header is left (size 1), the header
		// goes too, so an empty section shows no title.
		normalList.remove(groupInfo);
		
		if(normalList.size()==1){
			normalList.remove(groupSection);
		}
		// The block header is taken out before sorting so it is not sorted among group names, then
		// put back at index 0. This also adds the header when the blocked section was empty.
		if(blockList.contains(blockSection)){
			blockList.remove(blockSection);
		}
		blockList.add(groupInfo);
		
		if(blockList.size()>1){
			Collections.sort(blockList,myComparator);
		}
		blockList.add(0,blockSection);
		gListItems.addAll(blockList);
		gListItems.addAll(normalList);
		
		if(playotoSql != null) {
			// The last argument matches the setIsBlock value above: 1 here, 2 in unBlockGroup.
			playotoSql.updateIsBlock(true,groupInfo.getGroupId(), 1, 1);
		}
		
		// The toast is shown in the same posted runnable, after the adapter refresh, on the UI
		// thread.
		lvGroupList.post(new Runnable() {
			@Override
			public void run() {
				gBlockAdapter.notifyDataSetChanged();
				Toast.makeText(GroupBlockActivity.this, getString(R.string.cm_blocked_msg), Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void unBlockGroup(GRelationInfo groupInfo) {
		// Mirror of blockGroup with the roles of the two sections swapped, including dropping the
		// block header once only it remains.
		groupInfo.setIsBlock(2);
		gListItems.clear();
		blockList.remove(groupInfo);
		if(blockList.size()==1){
			blockList.remove(blockSection);
		}
		if(normalList.contains(groupSection)){
			normalList.remove(groupSection);
		}
		normalList.add(groupInfo);
		
		if(normalList.size()>1){
			Collections.sort(normalList,myComparator);
		}
		normalList.add(0,groupSection);
		gListItems.addAll(blockList);
		gListItems.addAll(normalList);
		if(playotoSql != null) {
			playotoSql.updateIsBlock(true,groupInfo.getGroupId(), 1, 2);
		}
		
		lvGroupList.post(new Runnable() {
			@Override
			public void run() {
				gBlockAdapter.notifyDataSetChanged();
				Toast.makeText(GroupBlockActivity.this, getString(R.string.cm_blocked_cancel_msg), Toast.LENGTH_SHORT).show();
			}
		});
		
	}
    
    private void searchFItems(String searchString) {
		// Filters from gListItems each time, so the full list is never reduced. Results hold group
		// rows only, with no section headers, and an empty query gives back the sectioned
		// gListItems.
		if(searchString.length() > 0) {
			ArrayList<GRelationInfo> searchItem = new ArrayList<GRelationInfo>();
			for(int i = 0; i < gListItems.size(); i++) {
				GRelationInfo groupInfo = gListItems.get(i);
				if(groupInfo.getIsHeader() != 2) {
					continue;
				}
				// Matches on exact substring, case-insensitive substring, or the convertToChosung
				// form of the name. For example, "gr" finds "Group" only through the second test.
				if(
						groupInfo.getSaveName().indexOf(searchString) != -1 ||
						groupInfo.getSaveName().toLowerCase().indexOf(searchString.toLowerCase()) != -1 ||
						StringUtil.convertToChosung(groupInfo.getSaveName()).indexOf(searchString) != -1
				  ) {
					searchItem.add(gListItems.get(i));
				}
			}
			gBlockAdapter.setAdapterData(searchItem);
		} else {
			gBlockAdapter.setAdapterData(gListItems);
		}
	}

    private void initLayout() {
		etGroupSearch = (CommonEditText) findViewById(R.id.et_group_delete_search);
		lvGroupList = (ListView) findViewById(R.id.lv_group_delete_list);
		ivListShadow = (ImageView) findViewById(R.id.iv_listview_shadow);
		etGroupSearch.addTextChangedListener(textChangedListener);
		etGroupSearch.setFocusChangedListener(focusChangeListener);
		// The adapter receives gListItems and onBlockClick, so list rebuilds and block-button taps
		// both come back through this activity.
		gBlockAdapter = new GroupBlockAdapter(
				GroupBlockActivity.this,
				R.layout.activity_friendslist_right_modify_item_wapper,
				gListItems,
				onBlockClick, lvGroupList, userThumbLoader
				);
		gBlockAdapter.setListShadow(ivListShadow);
		lvGroupList.setAdapter(gBlockAdapter);
	}
	
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The border follows focus: blue stroke while focused, gray otherwise.
			if(hasFocus) {
				etGroupSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			} else {
				etGroupSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			}
		}
	};
	
}
