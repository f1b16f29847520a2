/*
 * Shows a list of downloadable emoticon packs, either for the category passed in the intent or for
 * a term the user types. onCreate picks the mode: an empty title extra means search mode,
 * otherwise category mode with the category id. Category mode requests the first page at once and
 * more pages as the list is scrolled to the bottom. Search mode waits for the search button. Both
 * requests answer through mHandler, which parses the body, appends the items to listItems and
 * pushes them to the adapter through adapterDataNotify.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.EmoticonDownLoadListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1900;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import java.util.ArrayList;

public class EmoticonSearchCategList extends BaseFragmentActivity{

	/**
	 * Intent keys; the category id is read only when the title extra is non-empty.
	 */
	public static final String INTENT_CATEGORY_ID = "INTENT_CATEGORY_ID";
	public static final String INTENT_TITLE_NAME = "INTENT_TITLE_NAME";
	
	private LinearLayout llSearchBody = null;
	private CommonEditText etSearch = null;
	private Button btnSearch = null;
	private ListView lvList = null;
	private TextView tvNoItem = null;
	
	/**
	 * Stays null until the first successful response; the click listener indexes it by row
	 * position, so it must hold what the adapter shows.
	 */
	private ArrayList<EmoticonTabInfo> listItems = null;
	private EmoticonDownLoadListAdapter eAdapter = null;

	private String title = null;
	/**
	 * True selects search mode; it also stops scroll paging in onScroll.
	 */
	private boolean isSearch = false;
	
	private String categoryId = null;
	/**
	 * Page size sent with each category request; a reply with fewer items, e.g. 13 instead of 20,
	 * marks the last page.
	 */
	private final int REQUEST_LIST_LIMIT_SIZE = 20;
	private int reqPageIndex = 0;
	/**
	 * True while a page request is pending, so repeated onScroll calls at the bottom do not send
	 * duplicate requests.
	 */
	private boolean isMore = false;
	private boolean isLastList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_emoticon_search_categ);

		// Only mode, title and category id are restored; listItems and reqPageIndex are not saved,
		// so a recreated category screen requests from its starting page again.
		if (savedInstanceState != null) {
			loadSaveInstanceState(savedInstanceState);
		} else {
			title = getIntent().getStringExtra(INTENT_TITLE_NAME);

			// An empty or missing title is what selects search mode, using the generic search
			// string as title.
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.cm_search);
				isSearch = true;
			} else {
				categoryId = getIntent().getStringExtra(INTENT_CATEGORY_ID);
				isSearch = false;
			}
		}

		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, title, titleBtnClick);

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean("IS_SEARCH", isSearch);
		savedInstanceState.putString("STR_TITLE", title);

		// Skipped in search mode; on restore getString then yields null, the same state as before.
		if (categoryId != null) {
			savedInstanceState.putString("STR_CATEGORY_ID", categoryId);
		}
	}

	private void loadSaveInstanceState(Bundle savedInstanceState) {
		isSearch = savedInstanceState.getBoolean("IS_SEARCH");
		title = savedInstanceState.getString("STR_TITLE");
		categoryId = savedInstanceState.getString("STR_CATEGORY_ID");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hands the adapter the current emoticonResource again each time the screen returns to the
		// foreground, e.g. after the detail screen.
		if (eAdapter != null) {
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

	/**
	 * 초기화
	 */
	private void initView() {
		llSearchBody = (LinearLayout) findViewById(R.id.ll_emoticon_sc_search_body);
		etSearch = (CommonEditText) findViewById(R.id.et_emoticon_sc_search);
		btnSearch = (Button) findViewById(R.id.btn_emoticon_sc_search);
		lvList = (ListView) findViewById(R.id.lv_emoticon_sc_list);
		lvList.setOnItemClickListener(onItemClickListener);

		tvNoItem = (TextView) findViewById(R.id.tv_emoticon_no_item);
		tvNoItem.setVisibility(View.GONE);

		// Category mode hides the search box and loads page 0 now; search mode keeps the list
		// hidden until results arrive.
		if (!isSearch) {
			llSearchBody.setVisibility(View.GONE);
			requestEmoList();
		} else {
			// The search button shares the title bar click listener, which switches on the view
			// id.
			btnSearch.setOnClickListener(titleBtnClick);

			lvList.setVisibility(View.GONE);
		}
	}

	/**
	 * request 1932
	 */
	private void requestEmoList() {
		// Uses an empty session id if none was stored.
		String sessionId = getSharedPreferences("TALK", Context.MODE_PRIVATE)
				.getString("SESSION_ID", "");

		// Limit and page index go out as strings; reqPageIndex is 0 for the first call and grows
		// by one per scroll-triggered call.
		String data = TalkNewMakePacket.make1932(sessionId,
				String.valueOf(REQUEST_LIST_LIMIT_SIZE),
				String.valueOf(reqPageIndex),
				DeviceInfoUtil.getLanguage(EmoticonSearchCategList.this),
				categoryId);

		// The reply reaches mHandler with what set to 1932.
		HttpSendTask http1932 = new HttpSendTask(getProgressDialLog(),
				mHandler, 1932, false,
				"POST", this, 2, playotoSql);
		http1932.executeTask("http://api.example:9080/message",
				"1932",
				"1932", data, sessionId);
	}

	/**
	 * request 1938
	 */
	private void requestSearchEmoList(String searchStr) {
		String sessionId = getSharedPreferences("TALK", Context.MODE_PRIVATE)
				.getString("SESSION_ID", "");
		// This request carries no page size or index, matching the absence of scroll paging in
		// search mode.
		String data = TalkNewMakePacket
				.make1938(sessionId, DeviceInfoUtil
						.getLanguage(EmoticonSearchCategList.this), searchStr);

		HttpSendTask http1938 = new HttpSendTask(getProgressDialLog(),
				mHandler, 1938, false,
				"POST", this, 2, playotoSql);
		http1938.executeTask("http://api.example:9080/message",
				"1938",
				"1938", data, sessionId);
	}

	/**
	 * notify list adapter
	 */
	private void adapterDataNotify() {
		// The adapter is built on the first data, and the scroll listener is attached only then,
		// so paging cannot start before the first page is shown.
		if (eAdapter == null) {
			eAdapter = new EmoticonDownLoadListAdapter(
					EmoticonSearchCategList.this, listItems, emoticonResource);
			lvList.setAdapter(eAdapter);
			lvList.setOnScrollListener(onScrollListener);
		} else {
			eAdapter.setListData(listItems);
		}
	}

	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			case R.id.btn_emoticon_sc_search:
				// Old results are cleared and the adapter refreshed before a new search, so stale
				// rows vanish even if the new text is blank and no request is sent.
				if (listItems != null) {
					listItems.clear();
					adapterDataNotify();
				}
				if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
					// The trimmed text decides whether to search, but the untrimmed text is sent.
					requestSearchEmoList(etSearch.getText().toString());
				}
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String bodyData = "";
			Bundle b;
			TalkNewParse1900 parser = null;
			switch (msg.what) {
			// 1932: 엑체 스탬프 리스트
			case 1932:
				b = (Bundle) msg.obj;
				if (b != null && b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");

					parser = new TalkNewParse1900();
					if (parser.parse(bodyData)) {
						// Only return code 1 counts as success; any other code is shown in the
						// dialog, and pressing OK there closes the screen.
						if (parser.retCode == 1L) {
							// A short page means no further pages; onScroll then stops requesting.
							if (parser.items.size() < REQUEST_LIST_LIMIT_SIZE) {
								isLastList = true;
							}
							// The first reply adopts the parser's list; later pages are appended
							// to it.
							if (listItems != null) {
								listItems.addAll(parser.items);
							} else {
								listItems = parser.items;
							}

							adapterDataNotify();
							// Cleared after the items are shown, so the next scroll to the bottom
							// may ask for the following page.
							isMore = false;
						} else {
							LayoutUtil
									.showDefaultDialog(
											EmoticonSearchCategList.this,
											getString(R.string.cm_cmt_check_network)
													+ "("
													+ parser.retCode
													+ ")",
											getString(R.string.cm_ok_btn),
											null, false,
											onDefaultDialogListener, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(
								EmoticonSearchCategList.this,
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, false,
								onDefaultDialogListener, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(
							EmoticonSearchCategList.this,
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, false,
							onDefaultDialogListener, null);
				}
				break;

			// 1938: 검색한 스탬프 리스트
			case 1938:
				b = (Bundle) msg.obj;
				if (b != null && b.containsKey("MSG_BODY_DATA")) {
					bodyData = b.getString("MSG_BODY_DATA");

					parser = new TalkNewParse1900();
					if (parser.parse(bodyData)) {
						if (parser.retCode == 1L) {
							// An empty result shows the no-item text and hides the list without
							// touching listItems.
							if (parser.items.size() == 0) {
								tvNoItem.setVisibility(View.VISIBLE);
								lvList.setVisibility(View.GONE);
							} else {
								tvNoItem.setVisibility(View.GONE);
								lvList.setVisibility(View.VISIBLE);

								// Results are appended to listItems, which the search button
								// emptied beforehand.
								if (parser.items.size() < REQUEST_LIST_LIMIT_SIZE) {
									isLastList = true;
								}
								
								if (listItems != null) {
									listItems.addAll(parser.items);
								} else {
									listItems = parser.items;
								}

								adapterDataNotify();
								isMore = false;
							}
							isMore = false;
						} else {
							LayoutUtil
									.showDefaultDialog(
											EmoticonSearchCategList.this,
											getString(R.string.cm_cmt_check_network)
													+ "("
													+ parser.retCode
													+ ")",
											getString(R.string.cm_ok_btn),
											null, false,
											onDefaultDialogListener, null);
						}
					} else {
						LayoutUtil.showDefaultDialog(
								EmoticonSearchCategList.this,
								getString(R.string.cm_cmt_check_network),
								getString(R.string.cm_ok_btn), null, false,
								onDefaultDialogListener, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(
							EmoticonSearchCategList.this,
							getString(R.string.cm_cmt_check_network),
							getString(R.string.cm_ok_btn), null, false,
							onDefaultDialogListener, null);
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position indexes listItems directly; rows whose emoticon state is 2 do
			// nothing, others open the detail screen with the tab id and name.
			EmoticonTabInfo item = listItems.get(position);
			if (emoticonResource.getEmoticonState(item.getTabId()) != 2) {
				Intent downDetail = new Intent(EmoticonSearchCategList.this,
						EmoticonDownLoadDetail.class);
				downDetail.putExtra("INTENT_EMO_ID",
						item.getTabId());
				downDetail.putExtra("INTENT_EMO_NAME",
						item.getEmoName());
				startActivity(downDetail);
			}
		}
	};

    private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {
		
		@Override
		public void onOk(Object cookie1) {
			// Every error dialog uses this listener, so confirming an error finishes the activity.
			finish();
		}

		@Override
		public void onCancel(Object cookie1) {
		}
	};
    
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			
			// Skips the calls made while the list has no rows yet.
			if (totalItemCount == 0) {
				return;
			}

			// The last row is visible when first + visible equals total, e.g. 12 + 8 = 20; isMore
			// is set before the request so the scroll events that follow do not repeat it.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isMore && !isLastList && !isSearch) {
				isMore = true;
				reqPageIndex++;
				requestEmoList();
			}
		}
	};
}
