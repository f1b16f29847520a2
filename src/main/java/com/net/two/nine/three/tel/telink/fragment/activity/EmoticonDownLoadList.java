/*
 * Activity showing two paged lists of downloadable emoticons, a "new" list and a category list,
 * with two tab buttons to switch between them. setTabMove shows one ListView and asks for page 0
 * when that list has not loaded yet. requestEmoList sends a packet through HttpSendTask with
 * mHandler as the callback. The handler parses the reply, appends the items and refreshes the list
 * through adapterDataNotify, which also attaches a scroll listener. Each scroll listener then asks
 * for the next page when the bottom row shows. One isMore flag guards both lists against
 * overlapping requests, and a per-list last-page flag stops paging.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.EmoticonCategoryListAdapter;
import com.net.two.nine.three.tel.telink.adapter.EmoticonDownLoadListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1900;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1930;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonCategInfo;

import java.util.ArrayList;

public class EmoticonDownLoadList extends BaseFragmentActivity {

	/** 리퀘스트 */
	private final String REQUEST_NEW_EMO_ID = "catg_new";

	/** 신규/카테고리 */
	private final int TAB_NEW = 0;
	private final int TAB_CATEGORY = 1;
	/**
	 * Picks which ListView is visible and which page request setTabMove starts; it starts at
	 * TAB_NEW, so the new list loads first when the screen opens.
	 */
	private int tabId = TAB_NEW;

	/** 페이지사이즈 */
	private final int REQUEST_LIST_LIMIT_SIZE = 20;
	/** 신규 페이지 인덱스 */
	private int reqNewPageIndex = 0;
	/** 카테고리 페이지 인덱스 */
	private int reqCategPageIndex = 0;

	/** 중복 리퀘스트 방지 */
	private boolean isMore = false;
	/** 마지막 리스트 */
	private boolean isNewLastList = false;
	/**
	 * Set once a reply holds fewer rows than REQUEST_LIST_LIMIT_SIZE and never cleared in this
	 * class, so that list stops asking for pages for the life of the activity.
	 */
	private boolean isCategLastList = false;

	/** 리스트 */
	private ListView lvEmoList = null;
	private ListView lvEmoCategList = null;
	/**
	 * Both lists stay null until their first successful reply, and setTabMove reads that null as
	 * "not loaded"; later pages are appended into the same list object.
	 */
	private ArrayList<EmoticonTabInfo> listItems = null;
	private ArrayList<EmoticonCategInfo> cateItems = null;

	/** 신규 어답터 */
	private EmoticonDownLoadListAdapter eAdapter = null;
	/**
	 * Both adapters are built lazily by adapterDataNotify on the first reply for their list.
	 */
	private EmoticonCategoryListAdapter cAdapter = null;

	private TextView tvNew = null;
	private TextView tvCategory = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_emoticon_download_list);

		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, true,
				R.drawable.stamp_ico_search, R.id.ll_cm_title_bar_right_2, true, R.drawable.cm_ico_navi_settings, R.id.tv_cm_title_bar_title,
				getString(R.string.cm_stamp_shop), titleBtnClick);

		// initView ends in setTabMove, so the first request for the default tab is sent from
		// onCreate.
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 리줌시 어답터가 셋팅되어 있을경우 이모티콘 리소스를 재셋팅
		if (eAdapter != null) {
			// Passes emoticonResource to the adapter again each time the screen resumes; before
			// the first reply there is no adapter, so nothing is passed.
			eAdapter.setEmoticonResource(emoticonResource);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initView() {

		tvNew = (TextView) findViewById(R.id.tv_emoticon_new_list);
		tvCategory = (TextView) findViewById(R.id.tv_emoticon_category_list);

		lvEmoList = (ListView) findViewById(R.id.lv_emoticon_download_list);
		lvEmoList.setOnItemClickListener(onItemClickListener);

		lvEmoCategList = (ListView) findViewById(R.id.lv_emoticon_category_list);
		lvEmoCategList.setOnItemClickListener(onCategItemClickListener);

		tvNew.setOnClickListener(titleBtnClick);
		tvCategory.setOnClickListener(titleBtnClick);

		setTabMove();

	}

	/**
	 * 신규/카테고리 셋팅
	 */
	private void setTabMove() {

		if (tabId == TAB_NEW) {
			tvNew.setBackgroundResource(R.drawable.shape_btn_blue_fill_left_corner);
			tvCategory.setBackgroundResource(R.drawable.shape_btn_blue_stroke_right_corner);

			tvNew.setTextColor(getResources().getColor(R.color.common_white));
			tvCategory.setTextColor(getResources().getColor(R.color.common_blue));

			lvEmoList.setVisibility(View.VISIBLE);
			lvEmoCategList.setVisibility(View.GONE);

			// Requests page 0 only when nothing has loaded and no later page was asked for, so
			// switching back to a loaded tab shows the kept rows without a new request.
			if (listItems == null && reqNewPageIndex == 0) {
				requestEmoList(false);
			}

		} else if (tabId == TAB_CATEGORY) {
			tvNew.setBackgroundResource(R.drawable.shape_btn_blue_stroke_left_corner);
			tvCategory.setBackgroundResource(R.drawable.shape_btn_blue_fill_right_corner);

			tvNew.setTextColor(getResources().getColor(R.color.common_blue));
			tvCategory.setTextColor(getResources().getColor(R.color.common_white));

			lvEmoList.setVisibility(View.GONE);
			lvEmoCategList.setVisibility(View.VISIBLE);

			if (cateItems == null && reqCategPageIndex == 0) {
				requestEmoList(true);
			}

		}
	}

	/**
	 * 데이터 셋팅
	 */
	private void adapterDataNotify(boolean isCategory) {

		if (isCategory) {

			// The scroll listener is attached only here, with the first data, so onScroll on an
			// empty list can't start paging before page 0 arrives.
			if (cAdapter == null) {
				cAdapter = new EmoticonCategoryListAdapter(this, cateItems);
				lvEmoCategList.setAdapter(cAdapter);
				lvEmoCategList.setOnScrollListener(onCategScrollListener);
			} else {
				// cateItems already holds the appended page, so the adapter gets the whole
				// accumulated list, not just the new rows.
				cAdapter.setListData(cateItems);
			}

		} else {

			if (eAdapter == null) {
				eAdapter = new EmoticonDownLoadListAdapter(this, listItems, emoticonResource);
				lvEmoList.setAdapter(eAdapter);
				lvEmoList.setOnScrollListener(onNewScrollListener);
			} else {
				eAdapter.setListData(listItems);
			}

		}

	}

	private void requestEmoList(boolean isCategory) {

		// Defaults are for the new list; the category branch overwrites both values, and the same
		// number is used as the request code and as the packet number.
		int pktSeq = 1932;
		String pktNum = "1932";

		// Session id from the "TALK" preferences; an empty string is used when none is stored.
		String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
		String data;

		if (isCategory) {

			pktSeq = 1930;
			pktNum = "1930";

			data = TalkNewMakePacket.make1930(sessionId, String.valueOf(REQUEST_LIST_LIMIT_SIZE), String.valueOf(reqCategPageIndex), DeviceInfoUtil
					.getLanguage(this));

		} else {

			data = TalkNewMakePacket.make1932(sessionId, String.valueOf(REQUEST_LIST_LIMIT_SIZE), String.valueOf(reqNewPageIndex), DeviceInfoUtil
					.getLanguage(this), REQUEST_NEW_EMO_ID);
		}

		// pktSeq goes along with mHandler, and mHandler switches on the same two codes, 1930 and
		// 1932, to tell the two kinds of reply apart.
		HttpSendTask httpEmo = new HttpSendTask(getProgressDialLog(), mHandler, pktSeq, false, "POST", this, 2, playotoSql);

		// 통신 호출
		httpEmo.executeTask("http://api.messaging.example:9080/message", pktNum, pktNum, data, sessionId);

	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			Bundle b;
			String bodyData;

			super.handleMessage(msg);
			switch (msg.what) {
			// Category reply: the bundle must carry MSG_BODY_DATA and must parse. A missing body,
			// a failed parse and a retCode other than 1 each show the network dialog, and its OK
			// closes the screen.
			case 1930: {
				b = (Bundle) msg.obj;
				if (b != null && b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParse1930 parse = new TalkNewParse1930();
					if (parse.parse(bodyData)) {
						// Only retCode 1 is treated as success; any other code is shown in
						// parentheses after the network message.
						if (parse.retCode == 1) {

							// 페이지 사이즈 보다 적을경우 마지막 페이지.
							if (parse.items.size() < REQUEST_LIST_LIMIT_SIZE) {
								// With a page size of 20, a reply of 12 items gives 12 < 20, so
								// this is the last page and the category scroll listener stops
								// asking for more.
								isCategLastList = true;
							}

							// 토탈 리스트 존재시 합침.
							if (cateItems != null) {
								// Later pages are added after the rows already shown, keeping
								// server order across pages.
								cateItems.addAll(parse.items);
							} else { // 처음 데이터 셋팅
								cateItems = parse.items;
							}

							// Refreshes the adapter before isMore is cleared, so a new scroll
							// request can only follow this page's rows.
							adapterDataNotify(true);

							// 중복 리퀘스트 방지
							isMore = false;

						} else {
							LayoutUtil.showDefaultDialog(EmoticonDownLoadList.this, String
									.format("%s(%s)", getString(R.string.cm_cmt_check_network), parse.retCode), getString(R.string.cm_ok_btn), null, false,
									onDefaultDialogListener, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(EmoticonDownLoadList.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn),
								null, false, onDefaultDialogListener, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(EmoticonDownLoadList.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
							false, onDefaultDialogListener, null);
				}
				break;
			}
			case 1932: {
				b = (Bundle) msg.obj;
				if (b != null && b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParse1900 parser = new TalkNewParse1900();

					if (parser.parse(bodyData)) {
						// Same flow as the category case, but it parses with TalkNewParse1900 and
						// fills listItems and isNewLastList.
						if (parser.retCode == 1) {

							// 페이지 사이즈 보다 적을경우 마지막 페이지.
							if (parser.items.size() < REQUEST_LIST_LIMIT_SIZE) {
								isNewLastList = true;
							}

							// 토탈 리스트 존재시 합침.
							if (listItems != null) {
								listItems.addAll(parser.items);
							} else { // 처음 데이터 셋팅
								// The first reply's list becomes listItems, and later pages are
								// added to it.
								listItems = parser.items;
							}

							adapterDataNotify(false);

							// 중복 리퀘스트 방지
							isMore = false;

						} else {
							LayoutUtil.showDefaultDialog(EmoticonDownLoadList.this, String.format("%s(%s)",
									getString(R.string.cm_cmt_check_network), parser.retCode), getString(R.string.cm_ok_btn), null, false,
									onDefaultDialogListener, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(EmoticonDownLoadList.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn),
								null, false, onDefaultDialogListener, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(EmoticonDownLoadList.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null,
							false, onDefaultDialogListener, null);
				}
				break;
			}
			}
		};

	};

	/**
	 * 아이템 클릭 리스너
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The click position indexes listItems directly, which works because the adapter was
			// given that same list.
			EmoticonTabInfo item = listItems.get(position);

			// 상태값 2 인 이모티콘은 상세 화면으로 이동하지 않음
			if (emoticonResource.getEmoticonState(item.getTabId()) != 2) {

				Intent downDetail = new Intent(EmoticonDownLoadList.this, EmoticonDownLoadDetail.class);
				downDetail.putExtra("INTENT_EMO_ID", item.getTabId());
				downDetail.putExtra("INTENT_EMO_NAME", item.getEmoName());
				startActivity(downDetail);

			}

		}
	};

	/**
	 * 아이템 클릭 리스너
	 */
	private AdapterView.OnItemClickListener onCategItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			EmoticonCategInfo item = cateItems.get(position);

			// Category rows with an empty or null id are ignored on click.
			if (!TextUtils.isEmpty(item.emoCategoryId)) {
				// 각 카테고리 아이템 클릭시 리스트로 이동.
				Intent detailList = new Intent(EmoticonDownLoadList.this, EmoticonSearchCategList.class);
				// Title is name followed by count in parentheses; a category "Animals" with count
				// 12 gives "Animals(12)".
				detailList.putExtra("INTENT_TITLE_NAME", item.emoCategoryName + "(" + item.emoCategoryCount + ")");
				detailList.putExtra("INTENT_CATEGORY_ID", item.emoCategoryId);
				startActivity(detailList);
			}
		}
	};

	/**
	 * 클릭 리스너
	 */
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.ll_cm_title_bar_left: { // 나가기
				finish();
				break;
			}

			// No break here on purpose: the new-tab click falls into the category case to reach
			// setTabMove. The id check there keeps tabId from being overwritten with TAB_CATEGORY.
			case R.id.tv_emoticon_new_list: { // 신규 클릭
				tabId = TAB_NEW;
			}
			case R.id.tv_emoticon_category_list: { // 카테고리 클릭
				if (v.getId() == R.id.tv_emoticon_category_list) {
					tabId = TAB_CATEGORY;
				}
				setTabMove();
				break;

			}
			case R.id.ll_cm_title_bar_right_1: {
				// 스탬프 검색
				startActivity(new Intent(EmoticonDownLoadList.this, EmoticonSearchCategList.class));
				break;
			}
			case R.id.ll_cm_title_bar_right_2: {

				// 텔링크스탬프 설정 화면.
				Intent setEmo = new Intent(EmoticonDownLoadList.this, EmoticonSettingActivity.class);
				// Opens the settings screen with INTENT_IS_MORE_CALL set to false.
				setEmo.putExtra("INTENT_IS_MORE_CALL", false);
				startActivity(setEmo);

				break;
			}

			}

		}

	};

	private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {

		@Override
		public void onOk(Object key) {
			// Every error dialog in the handler uses this listener, so confirming any network
			// error closes the screen.
			finish();
		}

		@Override
		public void onCancel(Object key) {
		}
	};

	/**
	 * ListView 의 끝에 도달했을경우 리퀘스트
	 */
	private AbsListView.OnScrollListener onNewScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// 마지막 페이지가 아니고 && 중복 요청이 없고 && 보이는 마지막 아이템이 토탈 카운트에 도달했을경우 페이지 증가후 요청
			if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && !isMore && !isNewLastList) {

				// Set before the request, so the many onScroll calls while the bottom row stays
				// visible don't send the same page again; the handler clears it after appending.
				isMore = true;

				if (tabId == TAB_NEW) {
					// The page index goes up before the request, so the first scroll-triggered
					// request asks for page 1 after the initial page 0.
					reqNewPageIndex++;
					requestEmoList(false);
				} 

			}

		}
	};

	/**
	 * ListView 의 끝에 도달했을경우 리퀘스트
	 */
	private AbsListView.OnScrollListener onCategScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// 마지막 페이지가 아니고 && 중복 요청이 없고 && 보이는 마지막 아이템이 토탈 카운트에 도달했을경우 페이지 증가후 요청
			if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && !isMore && !isCategLastList) {

				// Shares isMore with the new list, so only one page request from either list runs
				// at a time.
				isMore = true;

				if (tabId == TAB_CATEGORY) {
					// Same paging as the new list, using the category page index and the category
					// packet.
					reqCategPageIndex++;
					requestEmoList(true);
				} 

			}

		}
	};
}
