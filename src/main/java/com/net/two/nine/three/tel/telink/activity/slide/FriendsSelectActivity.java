/*
 * Lets the user pick one friend to open a one-to-one chat with, showing the same friend rows
 * either as a list or as a four-column grid. On each resume, setListData reloads rows from the
 * database, stamps each with the first letter of its convertToChosung form, and fills listItems
 * and gridItems with the same objects before refreshing both adapters. Typing in the search box
 * runs searchFItems, which hands both adapters either a filtered copy or the full listItems, so
 * both views show the same rows. Tapping a row whose getIsHeader() is 2 starts
 * TalkChatRoomActivity for that friend and closes this screen. The mode button swaps which of the
 * two layouts is visible.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.FriendsGridAdapter;
import com.net.two.nine.three.tel.telink.adapter.FriendsListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 채팅할 친구 선택 액티비티
 */
public class FriendsSelectActivity extends BaseFragmentActivity {
	/**
	 * 선택한 정보
	 */
	public static final String ACTIVITY_RESULT_EXTRA_FRIEND_ID = "ACTIVITY_RESULT_EXTRA_FRIEND_ID";
	
	/**
	 * 그리드 모드 참 거짓 (true:LISTMODE, false : GRIDMODE)
	 */
	private boolean listDisplayMode = true;
	/*=====================================================================================================
	 * 기본 담의 객체 선언 START
	 *=====================================================================================================*/
	/**
	 * 변환 버튼
	 */
	private ImageView ivListModeChange = null;
	/**
	 * 변환 버튼 레이아웃
	 */
	private RelativeLayout rlListModeChange = null;
	
	/**
	 * 검색 에디트 텍스트
	 */
	private CommonEditText etFriendsSearch = null;
	/**
	 * 리스트 인포 1
	 */
	private TextView tvNoListInfo1 = null;
	/**
	 * 리스트 인포 2
	 */
	private TextView tvNoListInfo2 = null;
	/*=====================================================================================================
	 * 기본 담의 객체 선언 END
	 *=====================================================================================================*/
	
	/*=====================================================================================================
	 * 리스트 모드 객체 선언 START
	 *=====================================================================================================*/
	/**
	 * 리스트 레이아웃
	 */
	private RelativeLayout rlFriendsListLayout = null;
	/**
	 * 리스트뷰 리스트
	 */
	private ListView lvFriendsList = null;
	/**
	 * 리스트뷰 아답터
	 */
	private FriendsListAdapter listAdapter = null;
	/*=====================================================================================================
	 * 리스트 모드 객체 선언 END
	 *=====================================================================================================*/
	
	/*=====================================================================================================
	 * 그리드 모드 객체 선언 START
	 *=====================================================================================================*/
	/**
	 * 그리드 레이아웃
	 */
	private RelativeLayout rlFriendsGridLayout = null;
	/**
	 * 그리드뷰 리스트
	 */
	private GridView gvFriendsList = null;		
	/**
	 * 그리드뷰 아답터
	 */
	private FriendsGridAdapter gridAdapter = null;
	/*=====================================================================================================
	 * 그리드 모드 객체 선언 END
	 *=====================================================================================================*/
	
	/*=====================================================================================================
	 * 리스트, 그리드 공용 변수객체 선언 START
	 *=====================================================================================================*/
	/**
	 * 리스트 아이템
	 */
	private ArrayList<FRelationInfo> listItems = new ArrayList<FRelationInfo>();
	/**
	 * 그리드 아이템
	 */
	private ArrayList<FRelationInfo> gridItems = new ArrayList<FRelationInfo>();
	/**
	 * 그리드 한 줄에 보여줄 아이템 개수
	 */
	private final int ITEM_SCALE = 4;
	/*=====================================================================================================
	 * 리스트, 그리드 공용 변수객체 선언 END
	 *=====================================================================================================*/
	
	/*=====================================================================================================
	 * 이벤트 리스너 START
	 *=====================================================================================================*/
	/**
	 * 리스트 모드 클릭 이벤트
	 */
	private AdapterView.OnItemClickListener fListItemClickListener = new AdapterView.OnItemClickListener() {
		// Position indexes into the adapter's current data rather than listItems, so while a
		// search filter is applied the tapped index still maps to the row on screen.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<FRelationInfo> list = listAdapter.getAdapterData();
			
			// Only rows whose header flag is 2 open a chat; any other value is ignored and the
			// screen stays open. The own user id comes from the TALK preferences and defaults to
			// an empty string when unset.
			if (list.get(position).getIsHeader() == 2) {
	            SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
	            FRelationInfo friendInfo = list.get(position);
				TalkChatRoomActivity.startChatRoomActivity(FriendsSelectActivity.this, spf.getString("USER_ID_TELINK2", ""), TalkChatRoomActivity.CHAT_MENU_MODE_SINGLE, friendInfo.getAuthId(), true);
				// Closing the selector right after starting the chat room means Back from the chat
				// does not return here.
				finish();
			}
		}
	};
	
	/**
	 * 그리드 모드 클릭 이벤트
	 */
	private AdapterView.OnItemClickListener fGridItemClickListener = new AdapterView.OnItemClickListener() {
		// Same flow as the list listener, but it reads the grid adapter's data so grid positions
		// map to the grid's current rows.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<FRelationInfo> list = gridAdapter.getAdapterData();
			
			if (list.get(position).getIsHeader() == 2) {
	            SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
	            FRelationInfo friendInfo = list.get(position);
				TalkChatRoomActivity.startChatRoomActivity(FriendsSelectActivity.this, spf.getString("USER_ID_TELINK2", ""), TalkChatRoomActivity.CHAT_MENU_MODE_SINGLE, friendInfo.getAuthId(), true);
				finish();
			}
		}
	};
	
	/**
	 * 버튼 클릭 이벤트
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the mode-change layout is handled; clicks from any other view fall through the
			// switch and do nothing.
			switch(v.getId()) {
			// 모드변경 버튼
			case R.id.rl_mode:
				// In list mode the grid is shown and the icon is set to the list picture, so the
				// button offers the way back. The grid is notified because its rows may have
				// changed while it was hidden.
				if(listDisplayMode) {
					rlFriendsListLayout.setVisibility(View.GONE);
					rlFriendsGridLayout.setVisibility(View.VISIBLE);
					
					ivListModeChange.setBackgroundResource(R.drawable.cm_ico_list_view_n);
					gridAdapter.notifyDataSetChanged();
				} else {
					rlFriendsListLayout.setVisibility(View.VISIBLE);
					rlFriendsGridLayout.setVisibility(View.GONE);
					
					ivListModeChange.setBackgroundResource(R.drawable.cm_ico_grid_view_n);
					listAdapter.notifyDataSetChanged();
				}
				// Toggles the flag after the swap, e.g. true (list shown) becomes false (grid
				// shown), so the next click takes the other branch.
				listDisplayMode = !listDisplayMode ? true : false;
				break;
			}
		}
	};
	
	/**
	 * 텍스트 변화 이벤트 (검색)
	 */
	private TextWatcher textChangedListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filtering runs on every text change, including deletions; an emptied box restores
			// the full list.
			String searchString = s.toString();
			searchFItems(searchString);
		}
	};
	
	/**
	 * 백버튼 이벤트 
	 */
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back arrow in the custom title bar closes the selector without a result.
			case R.id.ll_cm_title_bar_left: // 백버튼
				finish();
				break;
			}
		}
	};
	
	/*=====================================================================================================
	 * 이벤트 리스너 END
	 *=====================================================================================================*/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title feature has to be requested before setContentView, or the window
		// rejects it; setTileBar then fills that title and wires titleBtnClick to its buttons.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_friends_select);
		LayoutUtil.setTileBar( FriendsSelectActivity.this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.chatting_empty_btn_chat), titleBtnClick);
		// Views and adapters are built here once; rows are loaded later in onResume, so the
		// adapters start out empty.
		initLayout();		// 프렌즈 관련 레이아웃 설정
	}
	
	@Override
	protected void onResume() {
		// Rows are reloaded on every resume, not only on creation, so changes made while another
		// screen was on top show up when the user returns.
		super.onResume();
		// DB에서 데이터 읽어와서 뷰 셋팅..
		setListData(playotoSql.getExecuteFRelation().getFRelationInfoList(2, 2, 2, 1));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 리스트 데이터를 셋팅한다.
	 * @param friendList FRelationInfo E : 리스트 아이템
	 */
	private void setListData(List<FRelationInfo> friendList) {
		// Both lists are cleared and refilled in place rather than replaced, as these are the list
		// objects handed to the adapters in initLayout.
		listItems.clear();
		gridItems.clear();
		
		// Each entry is processed on its own: an exception on one is logged and only that friend
		// is left out, while the rest are still added.
		for(int i = 0; i < friendList.size(); i++) {
			try{
				FRelationInfo fInfo = friendList.get(i);
				// 초성을 추출해보자
				String chosung = StringUtil.convertToChosung(fInfo.getSaveName());
				// Only the first character is kept and then upper-cased, e.g. a converted form
				// "ab" becomes "A"; an empty result stays empty.
				if(chosung.length() > 0) {
					chosung = chosung.substring(0, 1);
				}
				chosung = chosung.toUpperCase();
				fInfo.setChosung(chosung);
				fInfo.setIsNew(2);
				// The same object goes into both lists, so list and grid show identical rows, and
				// the setChosung change is visible through either.
				listItems.add( fInfo );
				gridItems.add( fInfo );
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			}
		}
		
		// Refreshes are posted to each view's message queue, so they run on the UI thread after
		// the current pass, once both lists are fully rebuilt.
		lvFriendsList.post(new Runnable() {
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
			}
		});
		
		gvFriendsList.post(new Runnable() {
			@Override
			public void run() {
				gridAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 검색값 설정 
	 * @param searchString String E : 검색 스트링
	 */
	private void searchFItems(String searchString) {
		// A non-empty query builds a new list each time from listItems, so filtering never removes
		// rows from the full list.
		if(searchString.length() > 0) {
			ArrayList<FRelationInfo> searchItem = new ArrayList<FRelationInfo>();
			for(int i = 0; i < listItems.size(); i++) {
				FRelationInfo friendInfo = listItems.get(i);
				// Rows whose header flag is not 2 are skipped, so results contain only selectable
				// friend rows.
				if(friendInfo.getIsHeader() != 2) {
					continue;
				}
				// A row matches on any of three substring tests: exact, case-insensitive, or
				// against the convertToChosung form of the name. For example, query "ab" misses
				// "Abc" on the first test but matches on the second.
				if( 
						friendInfo.getSaveName().indexOf(searchString) != -1 ||
						friendInfo.getSaveName().toLowerCase().indexOf(searchString.toLowerCase()) != -1 ||
						StringUtil.convertToChosung(friendInfo.getSaveName()).indexOf(searchString) != -1
				  ) {
					searchItem.add(listItems.get(i));
				}
			}
			
			// Both adapters get the same filtered list, which keeps list and grid in step if the
			// mode is switched mid-search.
			listAdapter.setAdapterData(searchItem);
			gridAdapter.setAdapterData(searchItem);
		} else {
			// An empty query hands both adapters listItems again, restoring every row.
			listAdapter.setAdapterData(listItems);
			gridAdapter.setAdapterData(listItems);
		}
	}
	
	/**
	 * 레이아웃 초기화
	 */
	private void initLayout() {
		// 기본 UI 설정
		rlListModeChange = (RelativeLayout) findViewById(R.id.rl_mode);
		ivListModeChange = (ImageView) findViewById(R.id.iv_mode);
		etFriendsSearch = (CommonEditText) findViewById(R.id.et_search);
		tvNoListInfo1 = (TextView) findViewById(R.id.tv_body_msg1);
		tvNoListInfo2 = (TextView) findViewById(R.id.tv_body_msg2);
		
		// 리스트 모드 UI 설정
		rlFriendsListLayout = (RelativeLayout) findViewById(R.id.rl_list_body);
		lvFriendsList = (ExtendedListView) findViewById(R.id.lv_list);
		
		
		// 그리드 모드 UI 설정
		rlFriendsGridLayout = (RelativeLayout) findViewById(R.id.rl_grid_body);
		gvFriendsList = (GridView) findViewById(R.id.gv_grid);
		
		// 기본 상태 처리
		tvNoListInfo1.setVisibility(View.GONE);
		tvNoListInfo2.setVisibility(View.GONE);
		
		// 리스트 뷰 전처리
		listAdapter = new FriendsListAdapter(
				FriendsSelectActivity.this,
				lvFriendsList,
				R.layout.activity_friendslist_center_item_wapper, 
				listItems,
				userThumbLoader);
		lvFriendsList.setAdapter(listAdapter);
		
		// 그리드 뷰 전처리 및 FriendGridAdapter 작업 영역
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The value passed to the grid adapter is the display width in pixels divided by
		// ITEM_SCALE, e.g. 1080 / 4 = 270 for each of the four items per row.
		int displayWidth = windowManager.getDefaultDisplay().getWidth();
		gridAdapter = new FriendsGridAdapter(
				FriendsSelectActivity.this,
				gvFriendsList, 
				R.layout.activity_friendslist_center_grid_item, 
				gridItems,
				(displayWidth / ITEM_SCALE),
				userThumbLoader);
		gvFriendsList.setAdapter(gridAdapter);
		
		// 기본 UI 설정
		rlListModeChange.setOnClickListener(clickListener);
		// The search and focus listeners go on the same text field: one filters, the other swaps
		// its border drawable.
		etFriendsSearch.addTextChangedListener(textChangedListener);
		etFriendsSearch.setOnFocusChangeListener(focusChangeListener);
		
		// 리스트 UI 설정
		lvFriendsList.setOnItemClickListener(fListItemClickListener);
		// Start in list mode, matching the initial true value of listDisplayMode; the two must
		// agree, or the first mode click would show the wrong layout.
		rlFriendsListLayout.setVisibility(View.VISIBLE);
		// 그리드 UI 설정
		gvFriendsList.setOnItemClickListener(fGridItemClickListener);
		rlFriendsGridLayout.setVisibility(View.GONE);
		
		// 빠른 스크롤 썸을 투명하게 바꾼다
		try {
			// Reaches the list's private fast-scroller object by reflection and swaps its thumb
			// drawable for a transparent color, hiding the thumb. If either field is not found,
			// the exception is printed and layout carries on with the default thumb.
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object o = f.get(lvFriendsList);
			f = f.getType().getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			Drawable drawable = (Drawable) f.get(o);
			Drawable drawable1 = getResources().getDrawable(android.R.color.transparent);
			f.set(o, drawable1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The border follows focus: blue stroke while focused, gray otherwise.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			} else {
				etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
			}
		}
	};
}
