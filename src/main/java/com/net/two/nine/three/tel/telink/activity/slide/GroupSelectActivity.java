/*
 * Shows the user's groups, loaded from the local database, as either a list or a grid, and opens
 * the group chat room for the one tapped. listItems and gridItems hold the full loaded set, and
 * searchFItems hands both adapters either those lists or one shared filtered list built from
 * gridItems. Each onResume rebuilds the grid adapter for the current rotation, reloads the data
 * and then reapplies the search text, in that order, because the new grid adapter starts from the
 * full gridItems. A tap on either view starts TalkChatRoomActivity in group mode and finishes this
 * screen.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.GroupGridAdapter;
import com.net.two.nine.three.tel.telink.adapter.GroupListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectActivity  extends BaseFragmentActivity {

    public static final String ACTIVITY_RESULT_EXTRA_GROUP_ID = "ACTIVITY_RESULT_EXTRA_GROUP_ID";
    public static final String ACTIVITY_RESULT_EXTRA_MASTER_ID = "ACTIVITY_RESULT_EXTRA_MASTER_ID";

    /**
     * True while the list container is shown and the grid is hidden; initLayout starts in that
     * state and the rl_mode click flips it.
     */
    private boolean					    listDisplayMode = true;

    private ImageView 					ivListModeChange = null;
    private RelativeLayout              rlListModeChange = null;
    private CommonEditText 				etFriendsSearch = null;
    private TextView 					tvNoListInfo1 = null;
    private TextView					tvNoListInfo2 = null;

    private RelativeLayout              rlListLayout = null;
    private ListView 					lvList = null;
    private GroupListAdapter 		    listAdapter = null;

    private RelativeLayout              rlGridLayout = null;
    private GridView 					gvList = null;
    private GroupGridAdapter 	        gridAdapter = null;

    /**
     * Full, unfiltered copies of the loaded groups, refilled together by setListData; the grid
     * copy is also the source that searchFItems filters.
     */
    private ArrayList<GRelationInfo>	listItems = new ArrayList<GRelationInfo>();
    private ArrayList<GRelationInfo>	gridItems = new ArrayList<GRelationInfo>();

    private final int ITEM_SCALE = 4;
    /**
     * Set once in initLayout and used only to size the first grid adapter; changeView reads the
     * width again into locals of the same names.
     */
    private android.view.WindowManager windowManager = null;
    private int	 displayWidth = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, and initLayout
        // must follow setContentView because it looks the views up by id.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_group_select);
        LayoutUtil.setTileBar(this, R.layout.title_common,
                R.id.ll_cm_title_bar_left, true, -1,
                R.id.ll_cm_title_bar_right_1, false, -1,
                R.id.ll_cm_title_bar_right_2, false, -1,
                R.id.tv_cm_title_bar_title, this.getString(R.string.chatting_empty_btn_chat), titleBtnClick);
        initLayout();
    }

    /**
     * orientation is compared against 1, the value of Configuration.ORIENTATION_PORTRAIT, so
     * portrait gets 4 columns and anything else 7, with each cell width being the display width
     * divided by the column count. For example, a width of 1080 gives 270 per cell in portrait,
     * and 1920 gives 274 in landscape after integer division. A fresh GroupGridAdapter over
     * gridItems replaces the old one, so any filtered data the old adapter held is dropped until
     * searchFItems runs again.
     */
    private void changeView(int orientation) {

        android.view.WindowManager windowManager = (android.view.WindowManager)
                getSystemService(Context.WINDOW_SERVICE);
        int displayWidth = windowManager.getDefaultDisplay().getWidth();

        if (orientation == 1) {
            gvList.setNumColumns(4);
            gridAdapter = new GroupGridAdapter(this, gvList,
                    R.layout.activity_grouplist_center_grid_item,  gridItems,
                    displayWidth / 4, userThumbLoader);
            gvList.setAdapter(gridAdapter);
        }else {
            gvList.setNumColumns(7);
            gridAdapter = new GroupGridAdapter(this, gvList,
                    R.layout.activity_grouplist_center_grid_item,  gridItems,
                    displayWidth / 7, userThumbLoader);
            gvList.setAdapter(gridAdapter);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // ROTATION_0 and ROTATION_180 count as portrait and 90 or 270 as landscape, which is the
        // value changeView branches on.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int orientation	= Configuration.ORIENTATION_PORTRAIT;

        if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180))
            orientation	= Configuration.ORIENTATION_PORTRAIT;	// 세로 모드
        else
            orientation	= Configuration.ORIENTATION_LANDSCAPE;	// 가로 모드

        // Order matters: changeView installs a new grid adapter, setListData refills both backing
        // lists and queues refreshes, and searchFItems then reapplies the current search text to
        // both adapters, so returning to the screen keeps the filter.
        changeView(orientation);
        setListData(playotoSql.getExecuteGRelation().getGRelationInfoList(2, 2, -1));
        searchFItems(etFriendsSearch.getText().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener fListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            // position indexes the adapter's current data, which is the filtered list while a
            // search is active, not listItems.
            List<GRelationInfo> list = listAdapter.getAdapterData();
            GRelationInfo groupInfo = list.get(position);

            SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
            // The master id is compared with the USER_ID_TELINK2 value saved in the TALK
            // preferences, with an empty string when absent; a null master id would throw here.
            // Both branches open the chat room in group mode for the tapped group's id.
            if (groupInfo.getMasterId().equals(spf.getString("USER_ID_TELINK2", ""))) {
                TalkChatRoomActivity.startChatRoomActivity(GroupSelectActivity.this,
                        spf.getString("USER_ID_TELINK2", ""),
                        TalkChatRoomActivity.CHAT_MENU_MODE_GROUP,
                        groupInfo.getGroupId(),
                        true);
            }else {
                TalkChatRoomActivity.startChatRoomActivity(GroupSelectActivity.this,
                        spf.getString("USER_ID_TELINK2", ""),
                        TalkChatRoomActivity.CHAT_MENU_MODE_GROUP,
                        groupInfo.getGroupId(),
                        true);
            }

            // finish() removes this picker once the chat room has been started.
            finish();
        }
    };

    private AdapterView.OnItemClickListener fGridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            // Same flow as the list listener, but position indexes the grid adapter's current,
            // possibly filtered, data.
            List<GRelationInfo> list = gridAdapter.getAdapterData();
            if (list.get(position) instanceof GRelationInfo) {
                GRelationInfo groupInfo = list.get(position);
                SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                if (groupInfo.getMasterId().equals(spf.getString("USER_ID_TELINK2", ""))) {
                    TalkChatRoomActivity.startChatRoomActivity(GroupSelectActivity.this,
                            spf.getString("USER_ID_TELINK2", ""),
                            TalkChatRoomActivity.CHAT_MENU_MODE_GROUP,
                            groupInfo.getGroupId(),
                            true);
                }else {
                    TalkChatRoomActivity.startChatRoomActivity(GroupSelectActivity.this,
                            spf.getString("USER_ID_TELINK2", ""),
                            TalkChatRoomActivity.CHAT_MENU_MODE_GROUP,
                            groupInfo.getGroupId(),
                            true);
                }

                finish();
            }
        }
    };

    private void setListData(final List<GRelationInfo> groupList) {
        // Both backing lists are cleared and refilled from the same source, so each call replaces
        // rather than appends and no group from an earlier call is kept.
        listItems.clear();
        gridItems.clear();

        listItems.addAll(groupList);
        gridItems.addAll(groupList);

        // The refreshes are posted through each view, so they run later from the UI thread's queue
        // rather than inside this call.
        lvList.post(new Runnable() {

            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
            }});

        gvList.post(new Runnable() {

            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }});
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch(v.getId()) {
                case R.id.rl_mode:
                    // The branch reads the old mode: leaving list mode shows the grid and sets the
                    // list icon, leaving grid mode does the reverse, and the newly visible adapter
                    // is refreshed. The flag is flipped only afterwards.
                    if (listDisplayMode) {
                        rlListLayout.setVisibility(RelativeLayout.GONE);
                        rlGridLayout.setVisibility(RelativeLayout.VISIBLE);
                        ivListModeChange.setBackgroundResource(R.drawable.cm_ico_list_view_n);
                        gridAdapter.notifyDataSetChanged();
                    }else {
                        rlListLayout.setVisibility(RelativeLayout.VISIBLE);
                        rlGridLayout.setVisibility(RelativeLayout.GONE);
                        ivListModeChange.setBackgroundResource(R.drawable.cm_ico_grid_view_n);
                        listAdapter.notifyDataSetChanged();
                    }

                    listDisplayMode = (listDisplayMode == false) ? true : false;

                    break;
            }
        }
    };

    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchFItems(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void searchFItems(final String searchString) {

        // An empty search restores both adapters to their full backing lists, including groups
        // that the filter below would skip.
        if (searchString.length() > 0) {
            ArrayList<GRelationInfo> searchItem = new ArrayList<GRelationInfo>();

            for (int i=0;i<gridItems.size();i++) {
                final GRelationInfo groupInfo = gridItems.get(i);
                // Only groups whose getIsNew() is 2 can match. A group matches on a plain
                // substring of its saved name, then on a case-insensitive one, then on a substring
                // of StringUtil.convertToChosung applied to the name. For example, the saved name
                // Team with the search tea fails the first test and passes the second. The first
                // match adds the group once, and a null saved name would throw.
                if (groupInfo.getIsNew() == 2) {
                    if (groupInfo.getSaveName().indexOf(searchString) != -1) {
                        searchItem.add(groupInfo);
                    } else if (groupInfo.getSaveName().toLowerCase().indexOf(searchString.toLowerCase()) != -1) {
                        searchItem.add(groupInfo);
                    } else if (StringUtil.convertToChosung(groupInfo.getSaveName()).indexOf(searchString) != -1) {
                        searchItem.add(groupInfo);
                    }
                }
            }

            // Both adapters get the same new filtered list, so list and grid always show the same
            // groups.
            listAdapter.setAdapterData(searchItem);
            gridAdapter.setAdapterData(searchItem);
        } else {
            listAdapter.setAdapterData(listItems);
            gridAdapter.setAdapterData(gridItems);
        }
    }

    private View.OnClickListener titleBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                // Only the left title button is handled; it closes the screen.
                case R.id.ll_cm_title_bar_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void initLayout() {

        rlListModeChange = (RelativeLayout) findViewById(R.id.rl_mode);
        ivListModeChange = (ImageView) findViewById(R.id.iv_mode);
        etFriendsSearch = (CommonEditText) findViewById(R.id.et_search);
        tvNoListInfo1 = (TextView) findViewById(R.id.tv_body_msg1);
        tvNoListInfo2 = (TextView) findViewById(R.id.tv_body_msg2);

        rlListLayout = (RelativeLayout) findViewById(R.id.rl_list_body);
        lvList = (ListView) findViewById(R.id.lv_list);

        rlGridLayout = (RelativeLayout) findViewById(R.id.rl_grid_body);
        gvList = (GridView) findViewById(R.id.gv_grid);

        // The two no-list messages are hidden here and nothing in this class shows them again.
        tvNoListInfo1.setVisibility(TextView.GONE);
        tvNoListInfo2.setVisibility(TextView.GONE);

        listAdapter = new GroupListAdapter(this, lvList,
                R.layout.activity_grouplist_center_item_wapper,
                listItems, userThumbLoader);
        lvList.setAdapter(listAdapter);

        windowManager = (android.view.WindowManager)
                getSystemService(Context.WINDOW_SERVICE);
        displayWidth = windowManager.getDefaultDisplay().getWidth();

        // The first grid adapter always uses a quarter of the width; changeView in onResume
        // replaces it with one sized for the actual rotation.
        gridAdapter = new GroupGridAdapter(this, gvList,
                R.layout.activity_grouplist_center_grid_item,
                gridItems, displayWidth / 4, userThumbLoader);
        gvList.setAdapter(gridAdapter);

        rlListModeChange.setOnClickListener(clickListener);
        etFriendsSearch.addTextChangedListener(textChangedListener);
        etFriendsSearch.setOnFocusChangeListener(focusChangeListener);

        lvList.setOnItemClickListener(fListItemClickListener);
        // The initial state matches listDisplayMode being true: list visible, grid gone.
        rlListLayout.setVisibility(RelativeLayout.VISIBLE);

        gvList.setOnItemClickListener(fGridItemClickListener);
        rlGridLayout.setVisibility(RelativeLayout.GONE);
    }

    /**
     * Swaps the search box background between a blue stroke while focused and a gray one
     * otherwise.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus == true) {
                etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
            }else {
                etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
            }
        }
    };

}
