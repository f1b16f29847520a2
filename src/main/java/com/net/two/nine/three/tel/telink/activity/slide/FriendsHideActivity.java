/*
 * Lists the user's friends in a hidden section and a normal section, each sorted by saved name
 * under a header row, and lets a row's button move a friend between them. onResume loads rows from
 * playotoSql. setListData splits and sorts them into fListItems, which the adapter displays and
 * the search box filters. A click changes the lists and the stored hide flag at once through
 * hideFriend or unHideFriend, with no network request.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.os.Bundle;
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
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsHideActivity extends BaseFragmentActivity {

	/**
	 * Sorts rows by getSaveName with a default-locale Collator; the single instance is shared by
	 * every sort here.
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
	private ExtendedListView lvModifyList = null;
	private FListModifyAdapter modifyAdapter = null;

	/**
	 * Adapter's backing list, refilled in place: hidden rows first, then normal rows.
	 */
	private ArrayList<FRelationInfo> fListItems = new ArrayList<FRelationInfo>();
	private List<FRelationInfo> normalList = new ArrayList<FRelationInfo>();
	private List<FRelationInfo> hideList = new ArrayList<FRelationInfo>();
	/**
	 * Reused header rows; header flag 1 excludes them from search results.
	 */
	private FRelationInfo hindSection = new FRelationInfo();
	private FRelationInfo friendSection = new FRelationInfo();
	private ImageView ivListShadow = null;
	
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
				getString(R.string.cm_friend_hide), titleBtnClick);
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume; setListData clears the lists first, so rows are never
		// duplicated.
		setListData(playotoSql.getExecuteFRelation().getFRelationInfoList(
				2, 2, -1, 1));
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
		hideList.clear();
		fListItems.clear();
		
		hindSection.setIsHeader(1);
		hindSection.setUserName(getString(R.string.friend_hide_cmt_hidden_friend));
		friendSection.setIsHeader(1);
		friendSection.setUserName(getString(R.string.cm_friend));

		// 숨김여부에 따라 Friend리스트 분리
		for (int i = 0; i < friendList.size(); i++) {
			// Hide flag 1 goes to the hidden section and 2 to the normal one; other values are
			// dropped.
			if (friendList.get(i).getIsHide() == 1) {
				hideList.add(friendList.get(i));
			} else if (friendList.get(i).getIsHide() == 2) {
				normalList.add(friendList.get(i));
			}
		}
		// 리스트 정렬
		Collections.sort(normalList, myComparator);
		Collections.sort(hideList, myComparator);

		// 숨김친구 항목추가
		if (hideList.size() > 0) {
			hideList.add(0, hindSection);
			
			for (int i = 0; i < hideList.size(); i++) {
				fListItems.add(hideList.get(i));
			}
		}
		// 일반친구 항목추가
		if (normalList.size() > 0) {
			normalList.add(0, friendSection);
			
			for (int i = 0; i < normalList.size(); i++) {
				fListItems.add(normalList.get(i));
			}
		}

		lvModifyList.post(new Runnable() {
			@Override
			public void run() {
				modifyAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 목록 검색
	 * @param searchString
	 */
	private void searchFItems(String searchString) {

		// Empty text restores the full fListItems; otherwise a friend row matches on its saved
		// name as typed, lower-cased, or through StringUtil.convertToChosung. Header rows are
		// skipped.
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
			// Runs the filter on each text change.
			searchFItems(s.toString());
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Moves a friend into the hidden section, keeping both sections sorted and headed, then stores
	 * hide flag 1.
	 */
	private void hideFriend(FRelationInfo friendInfo) {
		fListItems.clear();
		
		friendInfo.setIsHide(1);

		normalList.remove(friendInfo);
		
		// Size 1 means only the normal header remains, so it is dropped.
		if(normalList.size() == 1){
			normalList.remove(friendSection);
		}
		
		// The header is removed before sorting and put back at index 0 afterwards.
		if(hideList.size() > 0){
			hideList.remove(hindSection);
		}
		
		hideList.add(friendInfo);

		if (hideList.size() > 1) {
			Collections.sort(hideList, myComparator);
		}
		
		if(hideList.size() > 0){
			hideList.add(0, hindSection);
		}
		
		fListItems.addAll(normalList);
		// Adding at index 0 places the hidden section ahead of the normal rows.
		fListItems.addAll(0, hideList);
		
		playotoSql.getExecuteFRelation().updateIsHide(true, friendInfo.getAuthId(), 1);

		lvModifyList.post(new Runnable() {
			@Override
			public void run() {
				modifyAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reverse of hideFriend: moves the row to the normal section, drops the hidden header once
	 * that section empties, and stores flag 2.
	 */
	private void unHideFriend(FRelationInfo friendInfo) {
		fListItems.clear();
		
		friendInfo.setIsHide(2);

		hideList.remove(friendInfo);
		
		if(hideList.size() == 1){
			hideList.remove(hindSection);
		}
		
		if(normalList.size() > 0){
			normalList.remove(friendSection);
		}
		
		normalList.add(friendInfo);

		if (normalList.size() > 1) {
			Collections.sort(normalList, myComparator);
		}
		
		if(normalList.size() > 0){
			normalList.add(0, friendSection);
		}
		
		fListItems.addAll(normalList);
		fListItems.addAll(0, hideList);
		
		playotoSql.getExecuteFRelation().updateIsHide(true, friendInfo.getAuthId(), 2);

		lvModifyList.post(new Runnable() {
			@Override
			public void run() {
				modifyAdapter.notifyDataSetChanged();
			}
		});
	}

	private View.OnClickListener onHideClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_modify_body_button:
				FRelationInfo fInfo = (FRelationInfo) v.getTag();
				// A button with no tag does nothing; otherwise the friend's current hide flag
				// chooses the direction.
				if(fInfo!=null){
					if(fInfo.getIsHide()==1){
						unHideFriend(fInfo);
					}else{
						hideFriend(fInfo);
					}
				}
				break;
			}
		}
	};

	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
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

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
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
		modifyAdapter = new FListModifyAdapter(this,
				R.layout.activity_friendslist_right_modify_item_wapper,
				fListItems, 0,onHideClick, lvModifyList, userThumbLoader);
		modifyAdapter.setListShadow(ivListShadow);
		lvModifyList.setAdapter(modifyAdapter);
	}
}
