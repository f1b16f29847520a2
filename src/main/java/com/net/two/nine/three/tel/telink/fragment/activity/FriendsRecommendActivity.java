/*
 * Lists recommended friends read from the local database and lets the user add one with a tap.
 * onResume reloads the list from playotoSql each time the screen comes to the front. The adapter
 * shares fListItems, so a refresh only refills that list and notifies the adapter. A row tap sends
 * a 1210 request through HttpSendTask, and the reply reaches packetResultHandler; on success it
 * commits the returned relation, shows a toast and refreshes the list, and otherwise it shows an
 * error.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.FriendListInviteAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FriendsRecommendActivity extends BaseFragmentActivity {

	private RelativeLayout rlNoItems = null;
	private LinearLayout llBody = null;
	private ExtendedListView lvInviteList = null;
	private FriendListInviteAdapter inviteAdapter = null;
	/**
	 * Backing list given to the adapter; it must be refilled in place and not replaced, or the
	 * adapter would keep showing the old list.
	 */
	private ArrayList<FRelationInfo> fListItems = new ArrayList<FRelationInfo>();
	private Handler uiHandler = new Handler();
	/**
	 * Auth id of the friend in the most recent add request.
	 */
	private String tempFriendsAuthID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_friendslist_right_recommend);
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
				getString(R.string.btn_recommended),
				titleBtnClick);
		initLayout();
	}
	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private OnClickListener titleBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The clicked view's tag is cast to FRelationInfo, so every view given this listener must
	 * carry one as its tag.
	 */
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			addRecommendFriends((FRelationInfo)v.getTag());
		}
	};
	
	private void addRecommendFriends(FRelationInfo fRelationInfo) {
		tempFriendsAuthID = fRelationInfo.getAuthId();
		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		String sessionId=spf.getString("SESSION_ID","");
		// The packet combines the stored session id (empty if none) with the friend's auth id; the
		// reply arrives at packetResultHandler with what set to 1210.
		String sendData = TalkNewMakePacket.make1210(sessionId,tempFriendsAuthID);
		HttpSendTask http1210 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1210, false, "POST", this,2, playotoSql);
		http1210.executeTask("http://api1.service.example:9080/message","1210","1210",sendData,sessionId);
	}

	/**
	 * 리스트부분 클릭부분 관련 셋팅
	 */
	private void initLayout() {
		rlNoItems = (RelativeLayout)findViewById(R.id.rl_invite_no_item);
		llBody = (LinearLayout)findViewById(R.id.ll_invite_body);

		lvInviteList = (ExtendedListView)findViewById(R.id.lv_invite_flist);
		lvInviteList.setIsScrollPanal(false);
		inviteAdapter = new FriendListInviteAdapter( 
				this, 
				R.layout.activity_friendslist_right_recommend_item_wapper,	
				fListItems,
				onClick,
				lvInviteList,
				userThumbLoader);
		lvInviteList.setAdapter(inviteAdapter);
		// 빠른 스크롤 썸네일을 투명하게 교체
		try {  
			Field f = AbsListView.class.getDeclaredField("mFastScroller"); 
			f.setAccessible(true); 
			Object o = f.get(lvInviteList); 
			f = f.getType().getDeclaredField("mThumbDrawable"); 
			f.setAccessible(true); 
			Drawable dr = (Drawable) f.get(o); 
			Drawable draw = getResources().getDrawable(android.R.color.transparent); 
			f.set(o, draw);
		}catch(Exception e){ 
			e.printStackTrace(); 
		}
	}

	private void refreshList(){
		// Loads the recommended relations, replaces the adapter's list contents, then switches
		// visibility in a task posted to uiHandler.
		final List<FRelationInfo> fList = playotoSql.getExecuteFRelation().getBeFRelationInfo();
		fListItems.clear();
		fListItems.addAll(fList);
		uiHandler.post(new Runnable(){
			public void run(){
				// An empty result shows the no-item panel instead of the list body, and the
				// adapter is not notified.
				if(fList.size() > 0){
					rlNoItems.setVisibility(View.GONE);
					llBody.setVisibility(View.VISIBLE);
					if(inviteAdapter!=null){
						inviteAdapter.notifyDataSetChanged();
					}
				} else {
					rlNoItems.setVisibility(View.VISIBLE);
					llBody.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 
	 * 1210 수신
	 * 
	 */
	private Handler packetResultHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1210:
				Bundle b = (Bundle)msg.obj;
				// A bundle without body data is handled like a parse failure: both show the
				// network-check dialog.
				if(b.containsKey("MSG_BODY_DATA")){
					String bodyData=b.getString("MSG_BODY_DATA");
					TalkNewParse1210_1225_1230 parseData = new TalkNewParse1210_1225_1230();
					if(parseData.parse(bodyData)){
						// A positive return code together with a relation means success; -507 and
						// -532 map to specific messages, and any other code goes to
						// processErrorRet with 1205.
						if(parseData.retCode > 0 && parseData.fRelationInfo!=null){
							// The relation is committed before refreshList so that the reloaded
							// list reflects the added friend.
							playotoSql.getExecuteFRelation().commitFRelationInfo(parseData.fRelationInfo, true);
							Toast.makeText(FriendsRecommendActivity.this, getString(R.string.cm_add_friend_msg), Toast.LENGTH_SHORT).show();
							refreshList();
						}else if(parseData.retCode == -507){
							processError(getString(R.string.exception_id_not_exist));
						}else if(parseData.retCode == -532){
							processError(getString(R.string.exception_add_friend_fail));
						}else {
							processErrorRet(parseData.retCode, 1205);
						}
					}else {
						LayoutUtil.showDefaultDialog(
								FriendsRecommendActivity.this, 
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn),
								null,
								true,
								null,
								null);
					}
				}else {
					LayoutUtil.showDefaultDialog(
							FriendsRecommendActivity.this, 
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn),
							null,
							true,
							null,
							null);
				}
				break;
			}
		};
	};
}
