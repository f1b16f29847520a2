/*
 * Lets the user look up another user by search ID, by phone number prefixed with the SIM's
 * country, or by a QR code passed in as an Intent extra. Each lookup is sent as a 1225 packet
 * through HttpSendTask, and the reply comes back to mHandler. A positive reply stores the found
 * FRelationInfo in searchFriendInfo, and stateSearchFriends then swaps the search form for a
 * result card whose buttons depend on relation state and block flag. Those buttons send 1210 (add)
 * or 1205 (block toggle) packets, whose replies redraw the card, or they open call, chat or
 * walkie-talkie screens that need the talk service bound in onResume.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.freecall.FreeCalling;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.DialogQRReadError;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.WalkieTalkie;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.contacts.ContactSync;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import java.util.List;

/**
 * 친구검색 화면
 * */
public class FriendsSearchActivity extends BaseFragmentActivity {
	/** QR코드로 친구를 검색할 때 사용하는 Extra 키*/
	public static final String INTENT_SEARCH_QRCODE = "INTENT_SEARCH_QRCODE";
	/** SIM 정보로 찾은 국가 */
	private CountryItem selectSubCountryItem;
	// 친구를 검색하는 부분 View
	/** 친구검색 레이아웃 */
	private LinearLayout llFriendsSearch = null;
	/** 친구검색 아이디 체크박스 */
	private ImageView ivFriendsSearchId = null;
	/** 친구검색 아이디 텍스트 */
	private TextView tvFriendsSearchId = null;
	/** 친구검색 050 체크박스 */
	private ImageView ivFriendsSearchVnum = null;
	/** 친구검색 050 텍스트 */
	private TextView tvFriendsSearchVnum = null;
	/** 검색에 입력 박스 */
	private CommonEditText etFriendsSearch = null;
	/** 검색 버튼 */
	private Button btnFriendSearch = null;
	/**내 검색 id title*/
	private TextView tvFriendSearchMyIdTitle = null;
	/**내 검색 id */
	private TextView tvFriendSearchMyId = null;
	//--------------------
	// 친구를 검색하여 찾은 부분의 View
	/** 친구 정보 레이아웃 */
	private RelativeLayout rlFriendsResult = null;
	/** 친구 이미지 */
	private ILImageView ivFriendsPicture = null;
	/** 친구 닉네임 */
	private TextView tvFriendsNickName = null;
	/** 친구 상태메세지 */
	private TextView tvFriendsState = null;
	/** 왼쪽 버튼 */
	private Button btnFriendLeft = null;
	/** 가운데 버튼 */
	private Button btnFriendMiddle= null;
	/** 오른쪽 버튼 */
	private Button btnFriendRight = null;
	
	//--------------------
	// 기타 변수 or 검색된 친구 정보
	/** 아이디 검색 유무 */
	private boolean isSearchId = true;
	/** 결과 버튼 동작 가능 여부 */
	private boolean isActive = true;
	/** 검색된 친구 정보  */
	private FRelationInfo searchFriendInfo = null;
	//-------------------
	// 친구 등록 부분 View
	/** 친구등록 주소록 동기화 레이아웃 */
	private LinearLayout llFriendsSync = null;
	/** 친구목록 마지막 업데이트 일자 */
	private TextView tvFriendsSync = null;
	/** 추천친구 버튼 */
	private Button btnRecommend = null;
	/** 친구 초대 버튼 */
	private Button btnInvite = null;
	/** 친구 QRCODE 버튼 */
	private Button btnQrCode = null;
	/** 친구 GPS 버튼 */
	private Button btnGPS = null;
	/** 그룹만들기 버튼 */
	private Button btnCreateGroup = null;
	/** otoaccount 버튼 */
	private Button btnOTOAccount = null;
	
	/** 친구 차단 업데이트에 사용 */
	private int useIsBlock = 2;

	//-------------------
	// service callback
	private BaseFragmentActivity.BindListener bindListener = new BaseFragmentActivity.BindListener() {
		// Both callbacks are empty, so nothing reacts to the service connecting or dropping; each
		// use of talkService checks it for null instead.
		@Override
		public void onServiceDisconnected() {}
		
		@Override
		public void onServiceConnected() {}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, because Android
		// rejects window features requested after content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_friendslist_right_search);
		
		// Only the left title button is shown and active; titleBtnClick finishes the screen when
		// it is tapped.
		LayoutUtil.setTileBar(this, R.layout.title_common, 
				R.id.ll_cm_title_bar_left, true, -1, 
				R.id.ll_cm_title_bar_right_1, false, -1, 
				R.id.ll_cm_title_bar_right_2, false, -1, 
				R.id.tv_cm_title_bar_title, getString(R.string.cm_friend_add),titleBtnClick);
		// Views are looked up before any request goes out, because the reply handler redraws them
		// through stateSearchFriends.
		initView();
		// QR Code로 친구를 검색한 정보를 받아온다.
		Intent qrCodeRight = getIntent();
		// A normal launch carries no such extra, so qrCode is null and sendQRCodeSearch sends
		// nothing.
		String qrCode = qrCodeRight.getStringExtra(INTENT_SEARCH_QRCODE);
		// QR코드를 인식하여 넘어왔다면 요청을 보낸다.
		sendQRCodeSearch(qrCode);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the getIntent call below read the newly delivered QR
		// code rather than the one from the first launch.
		setIntent(intent);
		// Re-running initView puts the screen back into the search form, with the result card
		// hidden, before the new QR lookup is sent.
		initView();
		// QR Code로 친구를 검색한 정보를 받아온다.
		Intent qrCodeRight = getIntent();
		String qrCode = qrCodeRight.getStringExtra(INTENT_SEARCH_QRCODE);
		// QR코드를 인식하여 넘어왔다면 요청을 보낸다.
		sendQRCodeSearch(qrCode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered before binding so the base class has it when the connection
		// callback fires.
		super.setBindListener(bindListener);
		bindTalkService();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unbinds as the counterpart of bindTalkService in onResume; it is skipped when no service
		// reference was obtained.
		if(talkService!=null) unBindTalkService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// [S] Btn style
	/**
	 * 버튼의 상태를 활성화시킨다.
	 * @param btnView 버튼뷰
	 * @param isLeft 왼쪽 버튼인지 확인한다.
	 * */
	private void enableBtn(Button btnView, boolean isLeft) {
		// Each call builds fresh LayoutParams: full width, 51dp high and weight 1, so visible
		// buttons in one row split the width evenly. The 3dp margin goes on the inner side (right
		// edge for the left button, left edge otherwise), giving a 6dp gap between two buttons.
		// The shared onClick listener is attached so the button reacts to taps.
		LinearLayout.LayoutParams btnLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				ViewUtil.changedDpToPx(this, 51), 1.0f);
		if(isLeft) {
			btnLayoutParam.setMargins(0, 0, ViewUtil.changedDpToPx(this, 3), 0);
		} else {
			btnLayoutParam.setMargins(ViewUtil.changedDpToPx(this, 3), 0, 0, 0);
		}
		btnView.setBackgroundResource(R.drawable.cm_btn_blue);
		btnView.setTextColor(getResources().getColor(R.color.common_white));
		btnView.setPadding(ViewUtil.changedDpToPx(this, 13), ViewUtil.changedDpToPx(this, 13), 
				ViewUtil.changedDpToPx(this, 13), ViewUtil.changedDpToPx(this, 13));
		btnView.setLayoutParams(btnLayoutParam);
		btnView.setOnClickListener(onClick);
	}
	
	/**
	 * 버튼의 상태를 비활성화시킨다.
	 * @param btnView 버튼뷰
	 * @param isLeft 왼쪽 버튼인지 확인한다.
	 * */
	private void disableBtn(Button btnView, boolean isLeft) {
		// Uses the same size, margins and padding as enableBtn so switching states does not move
		// the layout. Only the gray background and text color differ, and the click listener is
		// removed, so a disabled button ignores taps completely.
		LinearLayout.LayoutParams btnLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				ViewUtil.changedDpToPx(this, 51), 1.0f);
		if(isLeft) {
			btnLayoutParam.setMargins(0, 0, ViewUtil.changedDpToPx(this, 3), 0);
		} else {
			btnLayoutParam.setMargins(ViewUtil.changedDpToPx(this, 3), 0, 0, 0);
		}
		btnView.setBackgroundResource(R.drawable.cm_btn_gray);
		btnView.setTextColor(getResources().getColor(R.color.deactive_text));
		btnView.setPadding(ViewUtil.changedDpToPx(this, 13), ViewUtil.changedDpToPx(this, 13), 
				ViewUtil.changedDpToPx(this, 13), ViewUtil.changedDpToPx(this, 13));
		btnView.setLayoutParams(btnLayoutParam);
		btnView.setOnClickListener(null);
	}
	// [E] Btn style
	/**
	 * 설정에 맞는 상태로 뷰를 변경한다.
	 * */
	private void stateSearchFriends() {
		// Does nothing until a search has produced a result; otherwise it hides the search form
		// and shows the result card.
		if(searchFriendInfo != null) {
			isActive = true;
			llFriendsSearch.setVisibility(View.GONE);
			rlFriendsResult.setVisibility(View.VISIBLE);
			// 상단바 재정렬
			LayoutUtil.setTitleName(this, R.id.tv_cm_title_bar_title, getString(R.string.cm_friend_add));
			// 친구목록에 있는 친구인지 확인한다.
			setUIFriendsInfo(searchFriendInfo);
			// The found user is committed to the local relation store first. If relationMap then
			// has an entry for the same auth id, that entry replaces searchFriendInfo, so the
			// buttons below follow the locally known relation state and block flag rather than the
			// raw search reply.
			playotoSql.getExecuteFRelation().commitFRelationInfo(searchFriendInfo, true);
			FRelationInfo existInfo = relationMap.getFRelationInfo(searchFriendInfo.getAuthId());
			if(existInfo != null) searchFriendInfo = existInfo;
			// 친구상태에 따라서 버튼 상태를 활성/비활성한다.
			if(searchFriendInfo.getRelationState() == 3) {
				// Relation state 3: the left button starts a free call and the middle button opens
				// chat. The right button gets the walkie-talkie label and is enabled, but it stays
				// hidden.
				btnFriendLeft.setText(getString(R.string.cm_free_call));
				btnFriendMiddle.setText(getString(R.string.cm_starting_chat));
				btnFriendRight.setVisibility(View.GONE);
				btnFriendRight.setText(getString(R.string.cm_wktk));
				enableBtn(btnFriendLeft, true);
				enableBtn(btnFriendRight, false);
				btnFriendMiddle.setVisibility(View.VISIBLE);
				
			} else {
				// A block flag of 1 disables the add button and turns the right button into
				// "unblock". leftBtnClick also refuses to send an add request in this state.
				if(searchFriendInfo.getIsBlock() == 1) {
					btnFriendLeft.setText(getString(R.string.renewal_add_friends));
					btnFriendRight.setVisibility(View.VISIBLE);
					btnFriendRight.setText(getString(R.string.cm_block_cancel_btn));
					disableBtn(btnFriendLeft, true);
					enableBtn(btnFriendRight, false);
					btnFriendMiddle.setVisibility(View.GONE);
					
				} else {
					// Not blocked and not in state 3: only the enabled add button is visible. The
					// right button is labelled and enabled for blocking but then hidden.
					btnFriendLeft.setText(getString(R.string.renewal_add_friends));
					btnFriendRight.setVisibility(View.VISIBLE);
					btnFriendRight.setText(getString(R.string.cm_profile_block));
					enableBtn(btnFriendLeft, true);
					enableBtn(btnFriendRight, false);
					btnFriendMiddle.setVisibility(View.GONE);
					btnFriendRight.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * 서버에 차단 설정 변경을 요청한다.
	 * @param useIsBlock 차단처리 데이터
	 * */
	private void send1205Packet(int useIsBlock) {
		// The requested value is kept in the field because the 1205 reply handler reads it to
		// update the database and searchFriendInfo. A second request sent before the first reply
		// arrives overwrites it. rightBtnClick passes 1 to block and 2 to unblock.
		this.useIsBlock = useIsBlock;
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		// The session id comes from the "TALK" preferences and is an empty string if none was
		// stored; it is sent inside the packet and to the task.
		String sessionId = spf.getString("SESSION_ID", "");
		String data = TalkNewMakePacket.make1205(sessionId, searchFriendInfo.getAuthId(), String.valueOf(useIsBlock));
		// The reply is posted to mHandler with what set to 1205.
		HttpSendTask http1205 = new HttpSendTask(getProgressDialLog(), mHandler, 1205, false, 
				"POST", this, 2, playotoSql);
		http1205.executeTask("http://api1.messenger.example:9080/message", "1205", "1205", data, sessionId);
	}
	
	/**
	 * 왼쪽의 버튼을 클릭했을 경우 처리한다.
	 * */
	private void leftBtnClick() {
		// In relation state 3 the left button starts a free call. In every other state it sends an
		// add-friend request, except when the user is blocked.
		if(searchFriendInfo != null) {
			if(searchFriendInfo.getRelationState() == 3) {
				// A missing service and a service whose isCall() returns false both lead to the
				// same "cannot perform" dialog.
				if(talkService != null && talkService.isCall()) {
					Intent msgIntent = new Intent(FriendsSearchActivity.this, FreeCalling.class);
					// 친구 아이디 보내기.
					msgIntent.putExtra("S", searchFriendInfo.getAuthId());
					startActivity(msgIntent);
				} else {
					LayoutUtil.showDefaultDialog(this, getString(R.string.cannot_perform_msg), 
							getResources().getString(R.string.cm_ok_btn), null, true, null, null);
				}
			} else {
				// For a blocked user (flag 1) nothing is sent; stateSearchFriends has also
				// disabled this button in that case.
				if(searchFriendInfo.getIsBlock() != 1) {
					// 서버에 친구등록 요청을 한다.
					SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
					String sessionId = spf.getString("SESSION_ID", "");
					String data = TalkNewMakePacket.make1210(sessionId, searchFriendInfo.getAuthId());
					HttpSendTask http1210 = new HttpSendTask(getProgressDialLog(), mHandler, 1210, false, 
							"POST", this, 2, playotoSql);
					// The reply arrives in mHandler under what 1210, which stores the new relation
					// and redraws the card.
					http1210.executeTask("http://api1.messenger.example:9080/message", "1210","1210", data, sessionId);
				}
			}	
		}
	}
	
	/**
	 * 오른쪽의 버튼을 클릭했을 경우 처리한다.
	 * */
	private void rightBtnClick() {
		// In relation state 3 this opens walkie-talkie. Unlike leftBtnClick, it does nothing at
		// all when talkService is null, and shows the dialog only when isCall() is false. In other
		// states it toggles the block: flag 1 sends 2 (unblock), and any other flag sends 1
		// (block).
		if(searchFriendInfo != null) {
			if(searchFriendInfo.getRelationState() == 3) {
				if(talkService != null) {
					if(talkService.isCall()) {
						WalkieTalkie.startWalkieTalkieActivity(this, false, 
								searchFriendInfo.getAuthId(), null, null, false, null, null, -1);
					} else {
						LayoutUtil.showDefaultDialog(this, getString(R.string.cannot_perform_msg), 
								getResources().getString(R.string.cm_ok_btn), null, true, null, null);
					}
				}
			} else {
				if(searchFriendInfo.getIsBlock() == 1) {
					// 차단 해제
					send1205Packet(2);
				} else {
					// 차단
					send1205Packet(1);
				}
			}
		}
	}
	
	/**
	 * 검색한 친구 정보를 화면에 설정한다.
	 * @param info 친구검색정보
	 * */
	private void setUIFriendsInfo(FRelationInfo info) {
		// The card shows the saved name and the status message straight from the given info.
		tvFriendsNickName.setText(info.getSaveName());
		tvFriendsState.setText(info.getStateMessage());
		// A picture is requested only when the checksum is neither "" nor "0". The loader returns
		// a bitmap right away when it has one; a null result puts the basic placeholder in place.
		if(!"".equals(info.getImgCheckSum()) && !"0".equals(info.getImgCheckSum())) {
			String downloadUrl = ImageUtil.getDownLoadURL(this, "0", info.getAuthId(), "1"); 
			Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, info.getAuthId(), ivFriendsPicture, 
					null, null, null);
			if(bitmap == null) ivFriendsPicture.setImageResource(R.drawable.friends_ico_basic_photo_list);
		}
	}
	
	/**
	 * 표시할 내 아이디를 변경한다.
	 * @param is050 true - 050 번호, false - 검색아이디
	 * */
	private void changeMyId(boolean is050) {
		// Shows the user's own identifier under the search box, matching the selected search mode.
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		if(is050) {
			String num050 = spf.getString("USER_PHONE_050", "");
			// In phone mode the title row is always shown; it says no number has been issued when
			// USER_PHONE_050 is empty, and in that case the number row is hidden.
			tvFriendSearchMyIdTitle.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(num050)) {
				tvFriendSearchMyIdTitle.setText(getString(R.string.manager_050_not_issue_number));
				tvFriendSearchMyId.setVisibility(View.GONE);
			} else {
				tvFriendSearchMyIdTitle.setText(getString(R.string.manager_050_my_title));
				tvFriendSearchMyId.setVisibility(View.VISIBLE);
				tvFriendSearchMyId.setText(String.format("%s", num050));
			}
		} else {
			String searchId = spf.getString("SEARCH_ID", "");
			// In ID mode both rows are hidden when no SEARCH_ID is stored, rather than showing an
			// empty value.
			if(TextUtils.isEmpty(searchId)) {
				tvFriendSearchMyIdTitle.setVisibility(View.GONE);
				tvFriendSearchMyId.setVisibility(View.GONE);
			} else {
				tvFriendSearchMyIdTitle.setVisibility(View.VISIBLE);
				tvFriendSearchMyIdTitle.setText(getString(R.string.my_search_id));
				tvFriendSearchMyId.setVisibility(View.VISIBLE);
				tvFriendSearchMyId.setText(searchId);
			}
		}
	}
	
	/**
	 * 화면을 초기화 한다.
	 * */
	private void initView() {
		// 친구를 검색하는 부분
		llFriendsSearch = (LinearLayout)findViewById(R.id.ll_friend_search_layout);
		ivFriendsSearchId = (ImageView)findViewById(R.id.iv_friend_search_id);
		tvFriendsSearchId = (TextView)findViewById(R.id.tv_friend_search_id);
		ivFriendsSearchVnum = (ImageView)findViewById(R.id.iv_friend_search_v_num);
		tvFriendsSearchVnum = (TextView)findViewById(R.id.tv_friend_search_v_num);
		etFriendsSearch = (CommonEditText)findViewById(R.id.et_friend_search);
		btnFriendSearch = (Button)findViewById(R.id.btn_friend_search);
		//내 검색 id
		tvFriendSearchMyIdTitle = (TextView) findViewById(R.id.tv_friend_search_my_id_title);
		tvFriendSearchMyId = (TextView) findViewById(R.id.tv_friend_search_my_id);
		// Starts in ID mode, which matches the radio images set further down.
		changeMyId(false);
		//-------------
		// 친구를 검색하여 찾은 부분
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		rlFriendsResult = (RelativeLayout)findViewById(R.id.rl_friend_search_result);
		ivFriendsPicture = (ILImageView)findViewById(R.id.iv_friend_result_picture);
		tvFriendsNickName = (TextView)findViewById(R.id.tv_friend_result_nick_name);
		tvFriendsState = (TextView)findViewById(R.id.tv_friend_result_state_name);
		btnFriendLeft = (Button)findViewById(R.id.btn_friend_result_left);
		btnFriendMiddle = (Button)findViewById(R.id.btn_friend_result_middle);
		btnFriendRight = (Button)findViewById(R.id.btn_friend_result_right);
		//-------------
		
		TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		// The service country is worked out from the SIM operator code, the upper-cased SIM
		// country ISO and the upper-cased operator name with token characters removed.
		String subCtr = DeviceInfoUtil.getServiceNationIdFromMcc(tManager.getSimOperator(), 
				tManager.getSimCountryIso().toUpperCase(), 
				DeviceInfoUtil.removeTokenChar(tManager.getSimOperatorName().toUpperCase()));
		if(TextUtils.isEmpty(subCtr)) {
			selectSubCountryItem = null;
		} else {
			selectSubCountryItem = cUtil.countryISOTable.get(subCtr);
		}
		// This lookup decides the value that is kept. When it yields null, phone-number searches
		// stop in searchFriends with a country-error toast.
		selectSubCountryItem = cUtil.countryISOTable.get(subCtr);
		
		// 검색
		etFriendsSearch.addTextChangedListener(searchTextChangedListener);
		// Focus only swaps the box border between the blue and gray strokes.
		etFriendsSearch.setFocusChangedListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// 백그라운드 변경 process
					etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
				} else {
					// 백그라운드 변경 process
					etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
				}
			}
		});
		// Every clickable view shares the onClick listener, which dispatches on the view id;
		// visibility decides which of them can actually be tapped.
		ivFriendsSearchId.setOnClickListener(onClick);
		ivFriendsSearchVnum.setOnClickListener(onClick);
		btnFriendSearch.setOnClickListener(onClick);
		btnFriendLeft.setOnClickListener(onClick);
		btnFriendRight.setOnClickListener(onClick);
		btnFriendMiddle.setOnClickListener(onClick);
		
		// The screen is reset to the search form with the result card and middle button hidden,
		// whatever was shown before.
		llFriendsSearch.setVisibility(View.VISIBLE);
		rlFriendsResult.setVisibility(View.GONE);
		btnFriendMiddle.setVisibility(View.GONE);
		
		// The radio images and colors for ID search are set here; the click handler flips them
		// together with isSearchId.
		ivFriendsSearchId.setImageResource(R.drawable.temp_cm_radiobtn_on);
		tvFriendsSearchId.setTextColor(getResources().getColor(R.color.common_blue));
		tvFriendsSearchId.setOnClickListener(onClick);
		ivFriendsSearchVnum.setImageResource(R.drawable.temp_cm_radiobtn_off);
		tvFriendsSearchVnum.setTextColor(getResources().getColor(R.color.text_0000));
		tvFriendsSearchVnum.setOnClickListener(onClick);
		
		// The search button starts deactivated until the watcher sees text. An empty or blank
		// query is still rejected in onClick.
		ViewUtil.deactivateButtonBackGround(this, btnFriendSearch, null);
		//-------------
		// 그룹만들기 / 추천친구등을 검색하는 부분
		llFriendsSync = (LinearLayout)findViewById(R.id.ll_friend_search_sync);
		llFriendsSync.setOnClickListener(onClick);
		tvFriendsSync = (TextView)findViewById(R.id.tv_friend_search_sync);
		// LAST_SYNC_DATE defaults to 0 when nothing is stored. The label string and the formatted
		// time are joined with a newline.
		long lastSyncDate = spf.getLong("LAST_SYNC_DATE", 0L);
		String syncTime = String.format(getString(R.string.friend_setting_cmt_last_update)+"\n%s", 
				TimeManager.nanoTimeLongToString(FriendsSearchActivity.this, lastSyncDate, "yyyy/MM/dd HH:mm"));
		if(TextUtils.isEmpty(syncTime)) {
			tvFriendsSync.setVisibility(View.GONE);
		} else {
			tvFriendsSync.setVisibility(View.VISIBLE);
			tvFriendsSync.setText(syncTime);
		}
		
		btnRecommend = (Button)findViewById(R.id.btn_friend_search_recommended);
		btnInvite = (Button)findViewById(R.id.btn_friend_search_invite);
		btnQrCode = (Button)findViewById(R.id.btn_friend_search_qr_code);
		btnGPS = (Button)findViewById(R.id.btn_friend_search_gps);
		btnCreateGroup = (Button)findViewById(R.id.btn_friend_search_create_group);
		// GPS and OTO account are wired to onClick, but their cases there do nothing.
		btnOTOAccount = (Button)findViewById(R.id.btn_friend_search_oto_account);
		
		btnRecommend.setOnClickListener(onClick);
		btnInvite.setOnClickListener(onClick);
		btnQrCode.setOnClickListener(onClick);
		btnGPS.setOnClickListener(onClick);
		btnCreateGroup.setOnClickListener(onClick);
		btnOTOAccount.setOnClickListener(onClick);
	}
	
	/**
	 * 친구를 검색한다.
	 * @param search 검색어
	 * @param isSearchId true- 아이디 검색, false- 050 검색
	 * */
	private void searchFriends(String search, boolean isSearchId) {
		// ID mode sends the text as the search id. Phone mode builds "<strUniqueId>#<number>",
		// where the number is first passed through StringUtil.zeroLeftTrim; for example, a unique
		// id of 82 and a processed number of 1012345678 give 82#1012345678.
		SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
		String sessionId = spf.getString("SESSION_ID", "");
		String data = null;
		if(isSearchId) {
			data = TalkNewMakePacket.make1225(sessionId, search, null, null);
		} else {
			// Without a resolved SIM country no phone request is sent; the user only gets a toast.
			if(selectSubCountryItem == null) {
				Toast.makeText(FriendsSearchActivity.this, getString(R.string.charge_paypal_p_err_country_content), Toast.LENGTH_SHORT).show();
				return;
			}
			String phoneNumber = String.format("%s%s%s", selectSubCountryItem.strUniqueId, "#", StringUtil.zeroLeftTrim(search));
			data = TalkNewMakePacket.make1225(sessionId, null, phoneNumber, null);
		}
		// This path creates its own DialogProgress instead of using getProgressDialLog. The reply
		// comes back under what 1225.
		DialogProgress dp = new DialogProgress(this);
		HttpSendTask http1225 = new HttpSendTask(dp, mHandler, 1225, false, 
				"POST", this, 2, playotoSql);
		http1225.executeTask("http://api1.messenger.example:9080/message", "1225","1225", data, sessionId);
	}
	
	/**
	 * QR 코드를 전송한다.
	 * @param qrCode QR코드
	 * */
	private void sendQRCodeSearch(String qrCode) {
		// A QR lookup sends the same 1225 packet with the code in the last slot, but uses what
		// 12251 so the handler can treat a -515 reply as a QR read error instead of an over-limit
		// error.
		if(qrCode != null) {
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			String sessionId = spf.getString("SESSION_ID", "");
			String data = TalkNewMakePacket.make1225(sessionId, null, null, qrCode);
			HttpSendTask http1225 = new HttpSendTask(getProgressDialLog(), mHandler, 12251, false, 
					"POST", this, 2, playotoSql);
			http1225.executeTask("http://api1.messenger.example:9080/message", "1225","1225", data, sessionId);
		}
	}
	//-----------
	// listener
	/**
	 * 그룹생성화면 등 다른 화면에서 오는 결과들을 처리한다.
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from group creation (request 10201) closes this screen; every other
		// result is ignored.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10201 :
				finish();
				break;
			default:
				break;
			}
		}
	}
	/** 상단바 버튼 클릭 */
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the left title button is handled, and it closes the screen.
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left :
				finish();
				break;
			default: break;
			}
		}
	};
	
	/**
	 * Text Watcher
	 * 검색버튼 상태 설정
	 * */
	private TextWatcher searchTextChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The raw length counts spaces, so a blank query still activates the button; onClick
			// then rejects it through its trim check.
			if(s.length()>0) ViewUtil.activateButtonBackGround(FriendsSearchActivity.this, btnFriendSearch, null);
			else ViewUtil.deactivateButtonBackGround(FriendsSearchActivity.this, btnFriendSearch, null);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * 버튼 클릭
	 * 친구 차단, 통화 등을 수행한다.
	 * */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_friend_search : // 검색 버튼 클릭시
				// Emptiness is checked on the trimmed text, but the untrimmed text is what gets
				// sent.
				if(!"".equals(etFriendsSearch.getText().toString().trim())) {
					searchFriends(etFriendsSearch.getText().toString(), isSearchId);
				} else {
					Toast.makeText(FriendsSearchActivity.this, getString(R.string.friend_search_enter_msg), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_friend_search_id : // 아이디 검색 클릭시
			case R.id.tv_friend_search_id : 
				// Tapping the mode that is already selected does nothing. Switching modes also
				// switches which own identifier changeMyId shows.
				if(!isSearchId) {
					isSearchId = true;
					
					// 화면의 상태를 변경
					ivFriendsSearchId.setImageResource(R.drawable.temp_cm_radiobtn_on);
					tvFriendsSearchId.setTextColor(getResources().getColor(R.color.common_blue));
					ivFriendsSearchVnum.setImageResource(R.drawable.temp_cm_radiobtn_off);
					tvFriendsSearchVnum.setTextColor(getResources().getColor(R.color.text_0000));
					changeMyId(false);
				}
				break;
			case R.id.iv_friend_search_v_num : // 050 번호검색 클릭시
			case R.id.tv_friend_search_v_num : // 050 번호검색 클릭시
				if(isSearchId) {
					isSearchId = false;
					// 화면의 상태를 변경
					ivFriendsSearchId.setImageResource(R.drawable.temp_cm_radiobtn_off);
					tvFriendsSearchId.setTextColor(getResources().getColor(R.color.text_0000));
					ivFriendsSearchVnum.setImageResource(R.drawable.temp_cm_radiobtn_on);
					tvFriendsSearchVnum.setTextColor(getResources().getColor(R.color.common_blue));
					changeMyId(true);
				}
				break;
			case R.id.btn_friend_result_left : // 왼쪽 버튼 클릭시
				// isActive is false only after a search returned the user's own account;
				// stateSearchFriends sets it back to true for any other result.
				if(isActive) {
					// 친구등록 or 자유통화 처리
					if(searchFriendInfo != null) {
						leftBtnClick();
					} else {
						LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.friend_cmt_load_fail), 
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
				}
				break;
			case R.id.btn_friend_result_middle : // 가운데 버튼 클릭시
				// 채팅화면으로 넘어간다.
				SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
				// The middle button is visible only in relation state 3. It opens the chat room
				// with the user's own id from preferences and the found auth id.
				TalkChatRoomActivity.startChatRoomActivity(FriendsSearchActivity.this, 
						spf.getString("USER_ID_TELINK2", ""), 331331, searchFriendInfo.getAuthId(), true);
				break;
			case R.id.btn_friend_result_right : // 오른쪽 버튼 클릭시
				if(isActive) {
					// 차단 or Talk 처리
					if(searchFriendInfo != null) {
						rightBtnClick();
					}
				}
				break;
			case R.id.ll_friend_search_sync : // 동기화 버튼 클릭시
				// The toast appears even when no service is bound, in which case no sync starts.
				// When a sync finishes, onSyncListener refreshes the last-update label.
				Toast.makeText(FriendsSearchActivity.this, getString(R.string.contact_synch_loading_msg), Toast.LENGTH_LONG).show();
				if(talkService != null) {
					talkService.contactProcess.setOnSyncListener(onSyncListener);
					talkService.contactProcess.startSyncContact(true, true);
				}
				break;
			// 그룹만들기 or 추천친구등을 채팅 관련 버튼 클릭시
			case R.id.btn_friend_search_recommended : // 추천친구 버튼
				startActivity(new Intent(FriendsSearchActivity.this, FriendsRecommendActivity.class));
				break;
			case R.id.btn_friend_search_invite : // 초대 버튼
				startActivity(new Intent(FriendsSearchActivity.this, FriendsInviteActivity.class));
				break;
			case R.id.btn_friend_search_qr_code : // Qr코드 버튼
				startActivity(new Intent(FriendsSearchActivity.this, QRCodeReaderActivity.class));
				break;
			case R.id.btn_friend_search_gps : // GPS 버튼
				break;
			case R.id.btn_friend_search_create_group : // 그룹 만들기 버튼
				// Request code 10201 is the one onActivityResult checks, so a completed group
				// creation also closes this screen.
				startActivityForResult(new Intent(FriendsSearchActivity.this, GroupCreateActivity.class), 
						10201);
				break;
			case R.id.btn_friend_search_oto_account : // otoaccount 버튼
				break;
			default: break;
			}
		}
	};
	
	/** 연락처 동기화 결과 */
	private ContactSync.OnContactSyncListener onSyncListener = new ContactSync.OnContactSyncListener() {
		@Override
		public void onSyncStart() {}
		@Override
		public void onSyncProcessing() {}
		@Override
		public void onSyncFinish(int succeedCnt) {
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			// The stored sync time is read again at finish so the label shows the value present
			// after the sync.
			long lastSyncDate = spf.getLong("LAST_SYNC_DATE", 0L);
			final String syncTime = String.format(getString(R.string.friend_setting_cmt_last_update)+"\n%s", 
					TimeManager.nanoTimeLongToString(FriendsSearchActivity.this, lastSyncDate, "yyyy/MM/dd HH:mm"));
			// post queues the label update on the UI thread, so it runs there whichever thread
			// delivers the callback.
			tvFriendsSync.post(new Runnable() {
				@Override
				public void run() {
					tvFriendsSync.setVisibility(View.VISIBLE);
					tvFriendsSync.setText(syncTime);
				}
			});
		}
		@Override
		public void onSyncContact(List<FRelationInfo> infoList) {}
	};
	//----------------
	// handler
	private int preSendPacketNum = 0;
	/**
	 * Created on the main thread as an Activity field, so replies are handled there. HttpSendTask
	 * delivers what equal to the request code and obj as a Bundle holding MSG_BODY_DATA. Cases
	 * 1225 and 12251 behave the same except for the -515 reply.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1225 : { // 검색
				Bundle b = (Bundle) msg.obj;
				// A null bundle, a missing body or a parse failure all end in the generic network
				// dialog.
				if(b != null && b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
					if(parse.parse(bodyData)) {
						// 성공
						if(parse.retCode > 0) {
							SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
							// The result is stored before the self check, so even a self match
							// stays in searchFriendInfo, although the card is not shown and the
							// result buttons stay inactive.
							searchFriendInfo = parse.fRelationInfo;
							// 검색한 친구정보가 자기자신인지 확인한다.
							if(searchFriendInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))) {
								isActive = false;
								Toast.makeText(FriendsSearchActivity.this, getString(R.string.friend_search_yourself_msg), 
										Toast.LENGTH_SHORT).show();
							} else {
								// 검색한 친구정보로 화면을 설정한다.
								stateSearchFriends();
							}
						} else if(parse.retCode == -503L || parse.retCode == -502L) {
							// Return codes -503 and -502 are handed to TalkService.startUserKill
							// instead of showing a dialog.
							TalkService.startUserKill(FriendsSearchActivity.this);
						} else if(parse.retCode == -515L) {
							// 검색 로그 초과
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.cm_v_search_log), 
									getString(R.string.cm_ok_btn), null, true, null, null);
						} else if(parse.retCode == -522L) {
							// 검색어가 잘못됨
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.friend_search_enter_msg), 
									getString(R.string.cm_ok_btn), null, true, null, null);
						} else {
							// 서버에러
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, 
									new StringBuilder(getString(R.string.cm_cmt_check_network)).append('(')
									.append(parse.retCode).append(')').toString(), 
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.cm_cmt_check_network), 
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.cm_cmt_check_network), 
							getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}
			case 12251 : { // QR코드 검색
				Bundle b = (Bundle) msg.obj;
				if(b != null && b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
					if(parse.parse(bodyData)) {
						// 성공
						if(parse.retCode > 0) {
							SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
							searchFriendInfo = parse.fRelationInfo;
							// 검색한 친구정보가 자기자신인지 확인한다.
							if(searchFriendInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))) {
								isActive = false;
								Toast.makeText(FriendsSearchActivity.this, getString(R.string.friend_search_yourself_msg), 
										Toast.LENGTH_SHORT).show();
							} else {
								// 검색한 친구정보로 화면을 설정한다.
								stateSearchFriends();
							}
						} else if(parse.retCode == -503L || parse.retCode == -502L) {
							TalkService.startUserKill(FriendsSearchActivity.this);
						} else if(parse.retCode == -515L) {
							// QR코드 읽기 에러
							DialogQRReadError qrErrorPop = new DialogQRReadError(FriendsSearchActivity.this, qrErrorListener);
							qrErrorPop.show();
						} else if(parse.retCode == -522L) {
							// 검색어가 잘못됨
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.friend_search_enter_msg), 
									getString(R.string.cm_ok_btn), null, true, null, null);
						} else {
							// 서버에러
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, 
									new StringBuilder(getString(R.string.cm_cmt_check_network)).append('(')
									.append(parse.retCode).append(')').toString(), 
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.cm_cmt_check_network), 
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.cm_cmt_check_network), 
							getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}
			case 1205 : { // 차단
				Bundle b = (Bundle) msg.obj;
				// A body that fails to parse ends here with no message.
				if(b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parse = new TalkNewParseBase();
					if(parse.parse(bodyData)) {
						// On success the database and the in-memory flag both take the value sent
						// earlier. For example, blocking sends 1; after a positive reply, isBlock
						// becomes 1 and the card shows the unblock button with a disabled add
						// button. All of this is skipped when playotoSql is null.
						if(parse.retCode > 0) {
							// 차단 성공
							if(playotoSql != null) {
								// db 업데이트
								playotoSql.getExecuteFRelation().updateIsBlock(true, searchFriendInfo.getAuthId(), useIsBlock);
								// 친구 정보 업데이트
								searchFriendInfo.setIsBlock(useIsBlock);
								stateSearchFriends();
							}
						} else if(parse.retCode == -507L) {
							// 존재하지 않는 아이디
							if(playotoSql != null) {
								// For -507 the local relation for that auth id is marked deleted
								// with the value 1 before the dialog is shown.
								playotoSql.getExecuteFRelation().updateDeleteFRelationInfo(true, searchFriendInfo.getAuthId(), 
										1);
							}
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.exception_id_not_exist), 
								getString(R.string.cm_ok_btn), null, true, null, null);
						} else {
							// 서버에러
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, 
								new StringBuilder(getString(R.string.cm_cmt_check_network)).append('(')
									.append(parse.retCode).append(')').toString(), 
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					}
				} else {
					// 서버에러
					Toast.makeText(FriendsSearchActivity.this, getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 1210 : { // 친구등록
				Bundle b = (Bundle) msg.obj;
				if(b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
					if(parse.parse(bodyData)) {
						// Success needs both a positive code and a parsed relation.
						// searchFriendInfo is not reassigned here; the redraw takes relation state
						// from relationMap's entry for the auth id when one exists.
						if(parse.retCode > 0 && parse.fRelationInfo != null) {
							// 등록
							playotoSql.getExecuteFRelation().commitFRelationInfo(parse.fRelationInfo, true);
							// 등록된 내용 적용한다.
							stateSearchFriends();
						} else if(parse.retCode == -507L) {
							// 존재하지 않는 아이디
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.exception_id_not_exist), 
									getString(R.string.cm_ok_btn), null, true, null, null);
						} else if(parse.retCode == -532L) {
							// 친구 추가 실패
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.exception_add_friend_fail), 
									getString(R.string.cm_ok_btn), null, true, null, null);
						} else {
							// 서버에러
							LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.cm_cmt_check_network), 
									getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						// 서버에러
						LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.cm_cmt_check_network), 
								getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					// 서버에러
					LayoutUtil.showDefaultDialog(FriendsSearchActivity.this, getString(R.string.cm_cmt_check_network), 
							getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}
			default: break;
			}
		}
	};
	/** QR코드 검색에러 다이얼로그에서 콜백 */
	private DialogQRReadError.OnQRErrorListener qrErrorListener = new DialogQRReadError.OnQRErrorListener() {
		@Override
		public void onClose() {
			// Closing the QR error dialog also leaves this screen.
			finish();
		}
	};
}
